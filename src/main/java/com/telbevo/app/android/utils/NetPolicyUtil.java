/*
 * Searches the running processes for one named exactly like the app's package and answers from it.
 * Found means running, FOREGROUND importance means foreground, and background is the negation of
 * foreground.
 */
package com.telbevo.app.android.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the app's process is running and whether it is in the foreground.
 */
public class NetPolicyUtil {

    private static ActivityManager.RunningAppProcessInfo findProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, in which case the app counts as not running.
        if (processes == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly after the package matches. A separate process such as
            // package:remote does not.
            if (context.getPackageName().equals(process.processName))
                return process;
        }
        return null;
    }

    public static boolean isAppRunning(Context context) {
        return findProcess(context) != null;
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager.RunningAppProcessInfo process = findProcess(context);
        return process != null
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Also true when the process is not found at all, since it only negates isAppForeground.
     */
    public static boolean isBackground(Context context) {
        return !isAppForeground(context);
    }
}
