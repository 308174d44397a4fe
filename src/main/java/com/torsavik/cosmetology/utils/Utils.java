package com.torsavik.cosmetology.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for helpers that have none passed in (ToastUtils).
 */
public class Utils {

    private static Context context;

    private Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 初始化，在 Application.onCreate 中调用
     */
    public static void init(Application app) {
        Utils.context = app;
    }

    public static Context getContext() {
        if (context != null) {
            return context;
        }
        throw new NullPointerException("u should init first");
    }
}
