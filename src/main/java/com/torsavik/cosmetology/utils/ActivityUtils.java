package com.torsavik.cosmetology.utils;

import android.app.Activity;

/**
 * Activity state checks.
 */
public class ActivityUtils {

    private ActivityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when the activity is missing, finishing or already destroyed, i.e. no dialog may be
     * shown or dismissed on it.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
