package com.torsavik.cosmetology.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;

/**
 * A small modal dialog with an image and a message, shown while a device connects. Whoever shows
 * it dismisses it when the connection state changes.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String msg, int drawableRes) {
        super(context, R.style.common_CustomProgressDialog);
        setContentView(R.layout.dialog_loading);
        ((ImageView) findViewById(R.id.iv_loading)).setImageResource(drawableRes);
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(msg);
        // Only the back key closes it early; a stray tap beside it does not.
        setCanceledOnTouchOutside(false);
    }
}
