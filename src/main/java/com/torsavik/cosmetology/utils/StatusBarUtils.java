/*
 * Switches the activity's status bar to dark icons by adding the light-status-bar flag to the
 * decor view's current flags; below API 23 nothing is changed and false is returned.
 */
package com.torsavik.cosmetology.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icon colour.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 设置状态栏黑色字体图标（浅色模式）. Possible from API 23; returns whether it was applied.
     */
    public static boolean StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // OR-ing into the current flags keeps layout flags set earlier, such as those from
            // StatusBarUtil.setImmersiveStatusBar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        }
        return false;
    }
}
