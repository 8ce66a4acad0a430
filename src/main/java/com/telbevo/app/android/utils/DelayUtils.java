/*
 * Vibrates the device for a given number of milliseconds.
 */
package com.telbevo.app.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class DelayUtils {
    public static Vibrator vibrator;

    /**
     * vibrate
     * @param activity 上下文
     * @param milliseconds 振动时长（毫秒）
     */
    public static void vibrate(final Activity activity, long milliseconds) {
        // The Vibrator is kept in the public static field, so it holds whichever one the last call
        // fetched.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
