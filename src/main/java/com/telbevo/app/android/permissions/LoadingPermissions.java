/*
 * Runs the READ_PHONE_STATE permission flow for LoadingActivity using request code 0.
 * requestPhoneStatePermission reports an existing grant, passes a LoadingRationale to the
 * activity's requestTelPermission, or opens the system dialog. handlePhoneStatePermissionResult
 * turns the forwarded answer into onPhoneStateGranted, onPhoneStateDenied or
 * onPhoneStateNeverAskAgain. The rationale object either re-issues the request or reports denial.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.login.LoadingActivity;

import java.lang.ref.WeakReference;

public class LoadingPermissions {
    private static final String[] phoneStatePermissions = {"android.permission.READ_PHONE_STATE"};

    /**
     * If already granted, onPhoneStateGranted runs at once. Otherwise the result arrives through
     * handlePhoneStatePermissionResult.
     */
    public static void requestPhoneStatePermission(LoadingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, phoneStatePermissions)) {
            // Callback when granted
            target.onPhoneStateGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, phoneStatePermissions)) {
            // Show permission rationale
            target.requestTelPermission(new LoadingRationale(target));
        }
        else {
            // Code 0 ties this request to the case 0 branch of handlePhoneStatePermissionResult.
            ActivityCompat.requestPermissions(target, phoneStatePermissions, 0);
        }
    }

    /**
     * Expects the request code and grant results the system returned for a request made here.
     */
    public static void handlePhoneStatePermissionResult(LoadingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Check if permissions need to be listened to
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, phoneStatePermissions))) {
                    // Check if only permissions need to be listened to
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // Callback when granted
                        target.onPhoneStateGranted();
                    } else {
                        // Check if never ask again
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, phoneStatePermissions)) {
                            // Permission denied
                            target.onPhoneStateDenied();
                        } else {
                            // Grant failed and the system offers no rationale for phone state,
                            // taken as never ask again.
                            target.onPhoneStateNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onPhoneStateDenied();
                }
            // case 0 falls through to here; any other request code is ignored.
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep it from being collected.
     */
    private static final class LoadingRationale implements PermissionRequest {
        private final WeakReference<LoadingActivity> targetRef;

        private LoadingRationale(LoadingActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoadingActivity target = targetRef.get();
            if (target != null) {
                // Re-asks with code 0 so the result takes the same path as a direct request;
                // skipped if the activity is gone.
                ActivityCompat.requestPermissions(target, LoadingPermissions.phoneStatePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            LoadingActivity target = targetRef.get();
            if (target != null) {
                // Cancelling the rationale counts as a denial.
                target.onPhoneStateDenied();
            }
        }
    }

    }
