/*
 * Drives a platform ProgressDialog through Handler messages, so showing and hiding run on the
 * handler's Looper thread whichever thread posts them. SHOW_PROGRESS_DIALOG (1) builds and shows
 * the dialog only when none exists. DISMISS_PROGRESS_DIALOG (2) dismisses it and drops the
 * reference, so the next show builds a new one.
 */
package com.torsavik.cosmetology.http.httpManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.torsavik.cosmetology.http.httpManager.listener.ProgressCancelListener;

/**
 * 过程Dialog
 */
public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    /**
     * Null whenever this handler has no dialog up; both the dismiss message and the back key reset
     * it.
     */
    private ProgressDialog pd;

    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {

        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setMessage("请稍后……");
            pd.setCancelable(false);

            // The cancel callback to mProgressCancelListener is wired only when the handler was
            // built as cancelable.
            if (cancelable) {
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }

            if (!pd.isShowing()) {
                pd.show();
            }


        }
        // Runs on every show message, including ones that find a dialog already present.
        pd.setOnKeyListener(onKeyListener);

    }

    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Only the key-down half of a back press dismisses. Returning false leaves the event
            // unconsumed for the dialog's own handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismissProgressDialog();
            }
            return false;
        }
    };


    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;

        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
