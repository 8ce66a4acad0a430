/*
 * Runs the READ_PHONE_STATE permission flow for LoginActivity with request code 0.
 * requestPhoneStatePermission calls onPhoneStateGranted when the permission is held, passes a
 * LoginRationale to showTelRationale when a rationale is due, or opens the system dialog.
 * handlePhoneStatePermissionResult maps the returned answer to the granted, denied or
 * never-ask-again callback. The rationale either repeats the request or reports a denial.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.login.LoginActivity;

import java.lang.ref.WeakReference;

public class LoginPermissions {
    private static final String[] phoneStatePermissions = {"android.permission.READ_PHONE_STATE"};
    private static final String[] smsPermissions = {"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"};

    /**
     * If already granted, onPhoneStateGranted runs at once. Otherwise a rationale or the system
     * dialog follows.
     */
    public static void requestPhoneStatePermission(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, phoneStatePermissions)) {
            // CALLBACK WHEN_SUCCESS
            target.onPhoneStateGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, phoneStatePermissions)) {
            // SHOW PERMISSION RATIONALE
            target.showTelRationale(new LoginRationale(target));
        }
        else {
            // Code 0 is the only code handlePhoneStatePermissionResult reacts to.
            ActivityCompat.requestPermissions(target, phoneStatePermissions, 0);
        }
    }

    public static void handlePhoneStatePermissionResult(LoginActivity target, int requestCode, int[] grantResults) {
        // Results for any other request code fall outside the switch and are ignored.
        switch (requestCode) {
            case 0:
                // CHECK IF PERMISSIONS NEED TO BE LISTEN TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, phoneStatePermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTEN TO FOR tEL
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // verifyPermissions passed, so every entry in grantResults was granted.
                        target.onPhoneStateGranted();
                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR tel
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, phoneStatePermissions)) {
                            // permission denied
                            target.onPhoneStateDenied();
                        } else {
                            // Denied and no rationale may be shown, read as the user having chosen
                            // never to be asked again.
                            target.onPhoneStateNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onPhoneStateDenied();
                }
        }
    }

    /**
     * Held by the activity's rationale UI; keeps only a weak reference so it does not hold the
     * activity alive.
     */
    private static final class LoginRationale implements PermissionRequest {
        private final WeakReference<LoginActivity> targetRef;

        private LoginRationale(LoginActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoginActivity target = this.targetRef.get();
            if (target != null) {
                // Repeats the request with code 0 so its answer also reaches
                // handlePhoneStatePermissionResult.
                ActivityCompat.requestPermissions(target, LoginPermissions.phoneStatePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            LoginActivity target = targetRef.get();
            if (target != null) {
                // Cancelling ends in onPhoneStateDenied, as a refusal would.
                target.onPhoneStateDenied();
            }
        }
    }
}
