package com.telbevo.app.android.base;

import android.app.Activity;
import android.content.Context;

import com.telbevo.app.android.common.AppConstants;

/**
 * 页面栈：打开的页面记在 AppConstants.activityStack 中，可按类名查找、逐个或全部关闭
 */
public class ActivityStack {

    private static ActivityStack instance;

    public static synchronized ActivityStack getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(Activity activity) {
        AppConstants.activityStack.add(activity);
    }

    public void remove(Activity activity) {
        AppConstants.activityStack.remove(activity);
    }

    /**
     * 最近打开的该类页面，没有时为 null
     */
    public Activity findActivity(String className) {
        for (int i = AppConstants.activityStack.size() - 1; i >= 0; i--) {
            Activity activity = AppConstants.activityStack.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            AppConstants.activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishAll() {
        while (AppConstants.activityStack.size() > 0) {
            AppConstants.activityStack.remove(0).finish();
        }
    }
}
