/*
 * Observes one request's result stream and drives the loading dialog around it. onStart, which
 * RxJava calls on subscribe, shows the shared MyLoadingDialog when dialogs are enabled and the
 * activity is alive. onNext and onError close the dialog, and a back press disposes the
 * subscription. onError turns each failure into a numeric code for getErr, while onNext hands the
 * value to next. When isDialog is true the context is cast to Activity, so it must be one.
 */
package com.torsavik.cosmetology.http.httpManager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.torsavik.cosmetology.http.httpManager.listener.BroadListener;
import com.torsavik.cosmetology.http.httpManager.listener.LoadingError;
import com.torsavik.cosmetology.http.httpManager.listener.ProgressCancelListener;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.utils.ActivityUtils;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class ProgressSubscriber<T> extends DisposableObserver<T> implements ProgressCancelListener {


    /**
     * 服务器返回对象为空，导致解析失败
     */
    public static final int NULLOBJECT = 10008;
    private SubscriberOnNextListenter mSubscriberOnNextListenter;
    private Context context;
    private ProgressDialogHandler mProgressDialogHandler;
    private MyLoadingDialog dialog;
    private boolean is_dilog;
    private LoadingError loadingError;


    public ProgressSubscriber(Activity context, Boolean isDialog, SubscriberOnNextListenter mSubscriberOnNextListenter) {
        this.mSubscriberOnNextListenter = mSubscriberOnNextListenter;
        this.context = context;
        this.is_dilog = isDialog;

    }

    public ProgressSubscriber(Context context, Boolean isDialog, SubscriberOnNextListenter mSubscriberOnNextListenter) {
        this.mSubscriberOnNextListenter = mSubscriberOnNextListenter;
        this.context = context;
        this.is_dilog = isDialog;

    }

    /**
     * Casts the context to Activity at once, so other contexts throw ClassCastException here. This
     * is the only constructor that sets loadingError.
     */
    public ProgressSubscriber(Context context, LoadingError loadingError, Boolean isDialog, SubscriberOnNextListenter mSubscriberOnNextListenter) {
        this.loadingError = loadingError;
        this.mSubscriberOnNextListenter = mSubscriberOnNextListenter;
        this.context = (Activity) context;
        this.is_dilog = isDialog;

    }

    @Override
    public void onStart() {

        if (is_dilog) {

            // Each subscriber gets its own wrapper, but the dialog it shows is the static one
            // inside MyLoadingDialog.
            dialog = new MyLoadingDialog(context);
            if (!ActivityUtils.isDestroy((Activity) context)) {

                dialog.showDialog("请稍后……");
                // Registered after showDialog so the listener reaches the shared dialog. A back
                // press closes the dialog and disposes this observer, ending the request's
                // callbacks.
                dialog.setBroadListener(new BroadListener() {
                    @Override
                    public void ononKeyDown() {
                        dismissProgressDialog();
                        onCancelProgress();
                    }
                });
            }
        }

    }


    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        int resultCode;
        // Passed as true to NoNetwork, and only for the three connectivity failures.
        Boolean NONetwork=true;

        if (e instanceof SocketTimeoutException) {
            if (loadingError != null) {
                loadingError.NoNetwork(NONetwork);
            }
            resultCode = 100001;
            Toast.makeText(context,"网络中断，请检查您的网络状态",Toast.LENGTH_SHORT).show();
        } else if (e instanceof ConnectException) {
            if (loadingError != null) {
                loadingError.NoNetwork(NONetwork);
            }
            resultCode = 100002;
            Toast.makeText(context,"网络中断，请检查您的网络状态",Toast.LENGTH_SHORT).show();
        } else if (e instanceof UnknownHostException) {
            if (loadingError != null) {
                loadingError.NoNetwork(NONetwork);
            }
            resultCode = 100003;
            Toast.makeText(context,"网络异常，主机地址未响应",Toast.LENGTH_SHORT).show();
        } else if (e instanceof SSLHandshakeException) {
            resultCode = 100004;
        } else if ("401".equals(e.getMessage())) {
            // Matches only a message of exactly "401", as HttpResultFunc throws for that server
            // code.
            resultCode = Integer.parseInt(e.getMessage());
        } else {
            // Used when the message is not an integer, such as a JSON parse error. A message like
            // "500" from HttpResultFunc overrides it with 500.
            resultCode = NULLOBJECT;
            try {
                resultCode = Integer.parseInt(e.getMessage());
            } catch (Exception e1) {
            }
        }
        mSubscriberOnNextListenter.getErr(resultCode);

        dismissProgressDialog();
    }

    @Override
    public void onNext(T t) {
        // Closed before next runs, so a slow or failing next does not leave the dialog up.
        dismissProgressDialog();
        try {
            mSubscriberOnNextListenter.next(t);
        } catch (Exception e) {
            // If next throws, it is called again with null, so listeners must accept null; a
            // second throw propagates.
            mSubscriberOnNextListenter.next(null);
        }
    }

    @Override
    public void onCancelProgress() {
        // Guarded so a repeated back press does nothing.
        if (!this.isDisposed()) {
            this.dispose();
        }
    }

    private void showProgressDialog() {
    }

    private void dismissProgressDialog() {
        if (is_dilog) {
            // Uses the same Activity cast as onStart. Once the activity is destroyed, nothing is
            // closed.
            if (!ActivityUtils.isDestroy((Activity) context)) {
                if (dialog != null) {
                    dialog.closeDialog();
                }
            }
        }
    }

}
