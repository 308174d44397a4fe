/*
 * Reports foreground and background transitions of the whole app to one listener. register hooks
 * the lifecycle callbacks into the Application. From then on, the counter in the callbacks goes up
 * on each activity start and down on each stop, and only the steps between 0 and 1 call the
 * listener. A new activity starts before the previous one stops, so moving between screens keeps
 * the count above zero.
 */
package com.torsavik.cosmetology.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (first activity started) and goes to the background
 * (last started activity stopped), by counting started activities.
 */
public class AppFrontBackHelper {

    private OnAppStatusListener mOnAppStatusListener;

    public AppFrontBackHelper() {
    }

    /**
     * Call this before any activity starts, so that every start is counted and the first one
     * triggers onFront.
     */
    public void register(Application application, OnAppStatusListener listener) {
        mOnAppStatusListener = listener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // 打开的Activity数量统计
        private int activityStartCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount++;
            // 数值从0变到1说明是从后台切到前台
            if (activityStartCount == 1) {
                mOnAppStatusListener.onFront();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount--;
            // 数值从1到0说明是从前台切到后台
            if (activityStartCount == 0) {
                mOnAppStatusListener.onBack();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
