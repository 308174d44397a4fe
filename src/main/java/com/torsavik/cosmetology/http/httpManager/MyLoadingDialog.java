/*
 * Shows one loading dialog shared through a static field. Any instance's showDialog creates it
 * from that instance's context if absent and shows it. Any instance's closeDialog dismisses it and
 * clears the field. setBroadListener copies the listener onto the shared dialog, so it only takes
 * effect if showDialog ran first. A back press dismisses the dialog, then notifies the listener.
 */
package com.torsavik.cosmetology.http.httpManager;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.airbnb.lottie.LottieAnimationView;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.http.httpManager.listener.BroadListener;

/**
 * request过程的Dialog
 */
public class MyLoadingDialog extends Dialog {
    private Context context = null;
    /**
     * Shared by every instance, so a close from any caller dismisses the dialog that all callers
     * opened.
     */
    private static MyLoadingDialog customProgressDialog = null;
    private BroadListener broadListener;
    private int theme;

    public MyLoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setBroadListener(BroadListener broadListener) {
        this.broadListener = broadListener;
        // Only the shared dialog is ever shown, so it is the one whose back press must reach the
        // listener.
        if (customProgressDialog != null) {
            customProgressDialog.broadListener = broadListener;
        }
    }


    public MyLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.theme = theme;
    }

    public static MyLoadingDialog createDialog(Context context) {
        // Overwrites the static field, so a dialog created earlier is no longer reachable by
        // closeDialog.
        customProgressDialog = new MyLoadingDialog(context, R.style.common_CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.loading_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        customProgressDialog.setCanceledOnTouchOutside(false);

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }

        LottieAnimationView imageView = customProgressDialog.findViewById(R.id.common_loading_dialog_image);
    }


    public MyLoadingDialog setTitile(String strTitle) {

        return customProgressDialog;
    }


    public void showDialog(String msg) {
        // Failures while building or showing are printed and swallowed, so the caller's request
        // goes on without a dialog.
        try {
            if (customProgressDialog == null) {
                customProgressDialog = createDialog(context);
            }
            customProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void closeDialog() {
        try {
            if (customProgressDialog != null) {
                customProgressDialog.dismiss();
                // Clearing the field lets the next showDialog rebuild the dialog with the current
                // caller's context.
                customProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog before the listener runs. ProgressSubscriber's
        // listener then calls closeDialog, which clears the shared field.
        super.onBackPressed();
        if (broadListener!=null){
            broadListener.ononKeyDown();
        }
    }
}
