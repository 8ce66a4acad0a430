// Stand-in for the Samsung Pass SDK's fingerprint part: this device has no Samsung fingerprint
// sensor, so every operation throws UnsupportedOperationException and no identify ever ran.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_TIMEOUT_FAILED = 4;
    public static final int STATUS_SENSOR_FAILED = 7;
    public static final int STATUS_USER_CANCELLED = 8;
    public static final int STATUS_QUALITY_FAILED = 12;
    public static final int STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE = 13;
    public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;

    /**
     * onFinished gets one of the STATUS_ values.
     */
    public interface IdentifyListener {

        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {

        void onFinished();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        throw unsupported();
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw unsupported();
    }

    public void cancelIdentify() {
        throw unsupported();
    }

    public void registerFinger(Context context, RegisterListener listener) {
        throw unsupported();
    }

    /**
     * There is never an identified finger.
     */
    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("no fingerprint was identified");
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Samsung fingerprint is not available on this device");
    }
}
