package com.torsavik.cosmetology.utils;

/**
 * The app's logging front: passes each message to android.util.Log with the same tag and level.
 */
public class Log {

    private Log() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
