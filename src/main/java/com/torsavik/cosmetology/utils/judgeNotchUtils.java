package com.torsavik.cosmetology.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 判断是否为刘海屏
 */
public class judgeNotchUtils {

    private judgeNotchUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * From API 28 the display cutout is read from the window's root insets. Those exist only once
     * the decor view is attached, so before that (and below API 28) the answer is false.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
