/*
 * Keeps one shared list of open activities in the order they were added. Callers add and remove
 * entries, look one up by class name from the newest end, or finish one or all of them.
 */
package com.telbevo.app.android.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈：打开的页面记在自己的列表中（与登录流程的 activityStack 分开），可按类名查找、逐个或全部关闭
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * The context argument is unused; the first call creates the single instance.
     */
    public static synchronized ActivityStack getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(Activity activity) {
        activityStack.add(activity);
    }

    public void remove(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 最近打开的该类页面，没有时为 null
     */
    public Activity findActivity(String className) {
        // Scanning from the end makes the most recently added match win.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishAll() {
        while (activityStack.size() > 0) {
            // Removing index 0 each time finishes activities oldest first until the list is empty.
            activityStack.remove(0).finish();
        }
    }
}
