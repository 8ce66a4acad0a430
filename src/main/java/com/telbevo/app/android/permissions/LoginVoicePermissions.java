/*
 * Runs the combined RECORD_AUDIO and WRITE_EXTERNAL_STORAGE permission flow for LoginVoiceActivity
 * with request code 0. requestAudioStoragePermission calls onPermissionGranted when both are held,
 * hands a LoginVoiceRationale to the activity's requestPermission when a rationale is due, or
 * opens the system dialog. handleAudioStoragePermissionResult maps the returned answer to
 * onPermissionGranted, onPermissionDenied or onPermissionNeverAskAgain.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.login.LoginVoiceActivity;

import java.lang.ref.WeakReference;

public class LoginVoicePermissions {
    /**
     * Both permissions are requested together and judged as one: success needs every one granted.
     */
    private static final String[] audioStoragePermissions = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void requestAudioStoragePermission(LoginVoiceActivity target) {
        // hasSelfPermissions needs both permissions held; if only one is, the flow goes on to a
        // rationale or the dialog.
        if (PermissionUtils.hasSelfPermissions(target, audioStoragePermissions)) {
            // Callback when granted
            target.onPermissionGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, audioStoragePermissions)) {
            // Show permission rationale
            target.requestPermission(new LoginVoiceRationale(target));
        }
        else {
            // The dialog asks for both at once under code 0.
            ActivityCompat.requestPermissions(target, audioStoragePermissions, 0);
        }
    }

    public static void handleAudioStoragePermissionResult(LoginVoiceActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Check if permissions need to be listened to
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, audioStoragePermissions))) {
                    // Check if only permissions need to be listened to
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // Callback when granted
                        target.onPermissionGranted();
                    } else {
                        // Check if never ask again
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, audioStoragePermissions)) {
                            // Show permission denied
                            target.onPermissionDenied();
                        } else {
                            // Grant failed and no rationale may be shown for either permission,
                            // read as never ask again.
                            target.onPermissionNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onPermissionDenied();
                }
            // Reached by fall-through from case 0 and for any other code, where it does nothing.
            default:
                break;
        }
    }

    /**
     * Keeps the activity through a weak reference while its rationale UI waits for an answer.
     */
    private static final class LoginVoiceRationale implements PermissionRequest {
        private final WeakReference<LoginVoiceActivity> targetRef;

        private LoginVoiceRationale(LoginVoiceActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoginVoiceActivity target = this.targetRef.get();
            if (target != null) {
                // Asks again for both permissions with code 0.
                ActivityCompat.requestPermissions(target, LoginVoicePermissions.audioStoragePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            LoginVoiceActivity target = this.targetRef.get();
            if (target != null) {
                // A cancelled rationale reports onPermissionDenied.
                target.onPermissionDenied();
            }
        }
    }
}
