package com.torsavik.cosmetology.http.httpManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the io scheduler, unwraps its HttpResult with HttpResultFunc there, and
 * delivers the data (or the error) to the observer on the main thread.
 */
public class BaseHttpLoader {

    @SuppressWarnings("unchecked")
    protected <T> void observe(Observable observable, DisposableObserver<T> observer) {
        observable.map(new HttpResultFunc())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }
}
