package com.torsavik.cosmetology.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts with the application context from Utils. Callable from any thread: the toast is always
 * shown on the main thread.
 */
public class ToastUtils {

    private static Toast sToast;
    private static boolean isJumpWhenMore;

    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @param isJumpWhenMore true: a new toast replaces the one showing; false: the toast showing
     *                       takes the new text.
     */
    public static void init(boolean isJumpWhenMore) {
        ToastUtils.isJumpWhenMore = isJumpWhenMore;
    }

    public static void showShortToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_SHORT);
            }
        });
    }

    private static void showToast(CharSequence text, int duration) {
        if (isJumpWhenMore && sToast != null) {
            sToast.cancel();
            sToast = null;
        }
        if (sToast == null) {
            sToast = Toast.makeText(Utils.getContext(), text, duration);
        } else {
            sToast.setText(text);
            sToast.setDuration(duration);
        }
        sToast.show();
    }
}
