/*
 * Unwraps an HttpResult inside an Rx map step. A code other than 200 toasts the server message and
 * fails with the code as the exception message, e.g. "500", which ProgressSubscriber.onError
 * parses back to 500.
 */
package com.torsavik.cosmetology.http.httpManager;

import com.torsavik.cosmetology.http.HttpResult;
import com.torsavik.cosmetology.utils.ToastUtils;

import io.reactivex.functions.Function;

public class HttpResultFunc<T, R> implements Function<T, R> {

    @Override
    public R apply(T response) throws Exception {
        HttpResult<R> httpResult = (HttpResult<R>) response;

        if (httpResult.getCode() != 200) {
            ToastUtils.init(false);
            ToastUtils.showShortToast(httpResult.getMessage());
            throw new RuntimeException(httpResult.getCode() + "");
        }

        // RxJava 2 rejects null emissions, so null data is emitted as a bare Object.
        if (httpResult.getData() == null) {
            return (R) new Object();
        } else {
            return httpResult.getData();

        }
    }
}
