/*
 * Runs the SEND_SMS and RECEIVE_SMS permission flow for SendCodeActivity with request code 0.
 * requestSmsPermission reports an existing grant, passes a SendCodeRationale to
 * showTelPermissionRationale, or opens the system dialog. handleSmsPermissionResult maps the
 * forwarded answer to onSmsPermissionGranted, onSmsPermissionDenied or
 * onSmsPermissionNeverAskAgain.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.login.SendCodeActivity;

import java.lang.ref.WeakReference;

public class SendCodePermissions {
    /**
     * Both SMS permissions are requested and judged together under code 0.
     */
    private static final String[] smsPermissions = {"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"};

    /**
     * Both SMS permissions must be held for onSmsPermissionGranted to run directly.
     */
    public static void requestSmsPermission(SendCodeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, smsPermissions)) {
            // CALLBACK WHEN GRANTED
            target.onSmsPermissionGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, smsPermissions)) {
            // SHOW PERMISSION RATIONALE
            target.showTelPermissionRationale(new SendCodeRationale(target));
        }
        else {
            // One system request asks for both SMS permissions.
            ActivityCompat.requestPermissions(target, smsPermissions, 0);
        }
    }

    public static void handleSmsPermissionResult(SendCodeActivity target, int requestCode, int[] grantResults) {
        // Only code 0 is handled; any other code leaves the switch without a callback.
        switch (requestCode) {
            case 0:
                // Grant results are checked for targets of API 23 or later, or when both
                // permissions are held already.
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, smsPermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTENED TO FOR SEND
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // verifyPermissions passed, meaning both entries came back granted.
                        target.onSmsPermissionGranted();

                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR Send
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, smsPermissions)) {
                            // permission denied
                            target.onSmsPermissionDenied();

                        } else {
                            // Refused and no rationale may be shown for either permission, read as
                            // never ask again.
                            target.onSmsPermissionNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onSmsPermissionDenied();
                }
        }
    }

    /**
     * Rationale object for the activity's UI; holds the activity weakly.
     */
    private static final class SendCodeRationale implements PermissionRequest {
        private final WeakReference<SendCodeActivity> targetRef;

        private SendCodeRationale(SendCodeActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SendCodeActivity target = this.targetRef.get();
            if (target != null) {
                // Asks again with code 0 so the answer returns through handleSmsPermissionResult.
                ActivityCompat.requestPermissions(target, SendCodePermissions.smsPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            SendCodeActivity target = this.targetRef.get();
            if (target != null) {
                // A cancelled rationale is reported as onSmsPermissionDenied.
                target.onSmsPermissionDenied();

            }
        }
    }
}
