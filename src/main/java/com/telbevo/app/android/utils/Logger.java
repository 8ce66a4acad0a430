/*
 * Wraps android.util.Log with a static on/off switch and, in all methods but debug, prefixes the
 * message with the calling class, method and line taken from the current stack trace.
 */
package com.telbevo.app.android.utils;

import android.util.Log;

import java.util.Locale;

/**
 * 描述：日志打印的工具类
 */
public class Logger {

    /**
     * 打印日志数据
     */
    private static boolean enabled = false;

    /**
     * The fixed index 4 assumes this runs from one of the logging methods below, called directly
     * by app code; an extra wrapper layer would report a different frame.
     */
    private static StackTraceElement getCallerElement() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 跳过内部调用帧，取调用日志方法的位置
        return stack[4];
    }

    private static String formatTrace(StackTraceElement trace) {
        // Produces text such as "com.telbevo.app.Foo.bar:42".
        return String.format(Locale.CHINA, "%s.%s:%d", new Object[] { trace.getClassName(),
                trace.getMethodName(), Integer.valueOf(trace.getLineNumber()) });
    }

    /**
     * Unlike the other methods it adds no caller location, only the "--->" prefix.
     */
    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, "--->" + msg);
    }

    public static void debugTrace(String msg) {
        if (enabled)
            Log.d("Telbevo", formatTrace(getCallerElement()) + "--->" + msg);
    }

    public static void errorTagged(String obj, String msg) {
        if (enabled)
            Log.e(obj, formatTrace(getCallerElement()) + "--->" + msg);
    }

    public static void error(String msg) {
        if (enabled)
            Log.e("Telbevo", formatTrace(getCallerElement()) + "--->" + msg);
    }

    public static void infoTrace(String obj, String msg) {
        if (enabled)
            Log.i(obj, formatTrace(getCallerElement()) + "--->" + msg);
    }

    public static void warnThrowable(String obj, String msg, Throwable tr) {
        if (enabled)
            Log.w(obj, formatTrace(getCallerElement()) + "--->" + msg, tr);
    }

    public static void warnTrace(String obj, String msg) {
        if (enabled)
            Log.w(obj, formatTrace(getCallerElement()) + "--->" + msg);
    }
}
