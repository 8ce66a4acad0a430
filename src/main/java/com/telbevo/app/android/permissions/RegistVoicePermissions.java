/*
 * Runs the combined RECORD_AUDIO and WRITE_EXTERNAL_STORAGE permission flow for
 * RegistVoiceActivity with request code 0. requestAudioStoragePermission reports an existing
 * grant, hands a RegistVoiceRationale to showPermissionRationale, or opens the system dialog.
 * handleAudioStoragePermissionResult turns the forwarded answer into onAudioStorageGranted,
 * onAudioStorageDenied or onAudioStorageNeverAskAgain.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.voice.RegistVoiceActivity;

import java.lang.ref.WeakReference;

public class RegistVoicePermissions {
    /**
     * Asked for together; one refused entry makes the whole request count as refused.
     */
    private static final String[] audioStoragePermissions = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * If both are held, onAudioStorageGranted runs at once. Otherwise the result arrives via
     * handleAudioStoragePermissionResult.
     */
    public static void requestAudioStoragePermission(RegistVoiceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, audioStoragePermissions)) {
            // Callback when granted
            target.onAudioStorageGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, audioStoragePermissions)) {
            // Show permission rationale
            target.showPermissionRationale(new RegistVoiceRationale(target));
        }
        else {
            // Both permissions go into one system request under code 0.
            ActivityCompat.requestPermissions(target, audioStoragePermissions, 0);
        }
    }

    /**
     * Expects the code and grant results delivered for a request made by this class.
     */
    public static void handleAudioStoragePermissionResult(RegistVoiceActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Enters the grant check for targets of API 23 or later, or when both permissions are
            // held already.
            case 0:
                // Check if permissions need to be listened to
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, audioStoragePermissions))) {
                    // Check if only permissions need to be listened to
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // Callback when granted
                        target.onAudioStorageGranted();
                    } else {
                        // Check if never ask again
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, audioStoragePermissions)) {
                            // Show permission denied
                            target.onAudioStorageDenied();
                        } else {
                            // Refused with no rationale allowed for either permission, read as
                            // never ask again.
                            target.onAudioStorageNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onAudioStorageDenied();
                }
            // Hit by fall-through from case 0 and by any other code; does nothing.
            default:
                break;
        }
    }

    /**
     * Rationale object held by the activity's UI; keeps only a weak reference to the activity.
     */
    private static final class RegistVoiceRationale implements PermissionRequest {
        private final WeakReference<RegistVoiceActivity> targetRef;

        private RegistVoiceRationale(RegistVoiceActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RegistVoiceActivity target = this.targetRef.get();
            if (target != null) {
                // Repeats the request for both permissions under code 0.
                ActivityCompat.requestPermissions(target, RegistVoicePermissions.audioStoragePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            RegistVoiceActivity target = this.targetRef.get();
            if (target != null) {
                // Cancelling the rationale ends as onAudioStorageDenied.
                target.onAudioStorageDenied();
            }
        }
    }
}
