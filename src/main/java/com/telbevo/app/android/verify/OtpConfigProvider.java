package com.telbevo.app.android.verify;

/**
 * The time steps of time-based codes (RFC 6238): step n runs from n * interval to (n + 1) *
 * interval seconds after the Unix epoch.
 */
public class OtpConfigProvider {

    private final long interval;

    /**
     * @param interval length of one time step in seconds
     */
    public OtpConfigProvider(long interval) {
        this.interval = interval;
    }

    /**
     * @return length of one time step in seconds
     */
    public long getInterval() {
        return interval;
    }

    /**
     * @return the number of the time step that holds the given moment
     */
    public long getValueAtTime(long millis) {
        // Integer division: with a 30 s interval, 59,999 ms is step 1 and 60,000 ms is step 2.
        return millis / OtpUtil.toMillis(interval);
    }

    /**
     * @return the moment, in milliseconds, at which the given time step begins
     */
    public long getValueStartTime(long value) {
        // Inverse of getValueAtTime at step starts: step 2 begins at 60,000 ms.
        return value * OtpUtil.toMillis(interval);
    }
}
