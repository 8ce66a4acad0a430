/*
 * Picks a fingerprint handler for the device and initializes it with the given context. On API 23
 * and up, models whose name contains "SM" try the Samsung SDK first and fall back to the system
 * API, while other models use only the system API. Below API 23 only the Samsung path is tried.
 */
package com.telbevo.app.android.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    private FingerprintHelper() {

    }

    public static FingerprintHandler createHandler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Build.MODEL is matched by substring, so any model name containing "SM" takes the
            // Samsung path first.
            if (Build.MODEL.contains("SM")) {
                SamsungFingerprint samsungHandler = SamsungFingerprint.getInstance();
                if (samsungHandler.initialize(context)) {
                    return samsungHandler;
                } else {
                    AndroidFingerprint androidHandler = AndroidFingerprint.getInstance();
                    if (androidHandler.initialize(context)) {
                        return androidHandler;
                    }
                }
            } else {
                AndroidFingerprint androidHandler = AndroidFingerprint.getInstance();
                if (androidHandler.initialize(context)) {
                    return androidHandler;
                }
            }
        } else {
            if (Build.MODEL.contains("SM")) {
                SamsungFingerprint samsungHandler = SamsungFingerprint.getInstance();
                if (samsungHandler.initialize(context)) {
                    return samsungHandler;
                }
            }
        }

        // Returns null when no handler initializes, so callers must check before use.
        return null;
    }
}
