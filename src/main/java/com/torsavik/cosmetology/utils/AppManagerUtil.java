package com.torsavik.cosmetology.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's open activities (BaseActivity adds each one after creating it and removes it
 * when it is destroyed).
 */
public class AppManagerUtil {

    private static AppManagerUtil instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManagerUtil() {
    }

    public static AppManagerUtil getAppManager() {
        if (instance == null) {
            instance = new AppManagerUtil();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity: removes it from the stack and finishes it unless it is already finishing
     * or destroyed (as when called from its own onDestroy).
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!ActivityUtils.isDestroy(activity)) {
            activity.finish();
        }
    }
}
