/*
 * Converts a count of seconds to milliseconds: 30 gives 30000.
 */
package com.telbevo.app.android.verify;

public class OtpUtil {

    public static long toMillis(long seconds) {
        return seconds * 1000;
    }
}
