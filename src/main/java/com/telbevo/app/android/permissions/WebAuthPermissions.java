/*
 * Runs the same microphone and storage permission flow as the voice screen, but for the web-auth
 * identification activity. A request that is already satisfied reports a grant at once. Otherwise
 * the activity either shows a rationale through showRationale or the system dialog opens with
 * request code 0. The activity must pass its permission result to onPermissionResult, which
 * chooses among granted, denied and never-ask-again. The rationale callback keeps only a weak
 * reference, so answering a stale rationale after the activity is gone has no effect.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import com.telbevo.app.android.activity.auth.VoiceIdentifyActivity_WebAuth;

import java.lang.ref.WeakReference;

public class WebAuthPermissions {
    private static final String[] permissions = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static void requestPermissions(VoiceIdentifyActivity_WebAuth target) {
        if(!PermissionUtils.hasSelfPermissions(target, permissions)) {
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                // The activity shows its own rationale UI and must later call proceed or cancel on
                // this callback. Until then, no system dialog is opened.
                target.showRationale(new WebAuthPermissions.WebAuthPermissionCallback(target));
            } else {
                ActivityCompat.requestPermissions(target, permissions, 0);
            }
        } else {
            // When both permissions are already held, onAudioStorageGranted runs immediately.
            target.onAudioStorageGranted();
        }

    }

    /**
     * Only request code 0 is handled. A result delivered under any other code produces no
     * callback, so the activity is left waiting.
     */
    public static void onPermissionResult(VoiceIdentifyActivity_WebAuth target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // With a pre-23 target SDK, grantResults cannot be relied on, so the real
                // permission state is checked instead.
                if(PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, permissions)) {
                    target.onAudioStorageDenied();
                } else if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAudioStorageGranted();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                    target.onAudioStorageNeverAskAgain();
                } else {
                    target.onAudioStorageDenied();
                }
            default:
        }
    }

    private static final class WebAuthPermissionCallback implements PermissionRequest {
        private final WeakReference<VoiceIdentifyActivity_WebAuth> activityRef;

        private WebAuthPermissionCallback(VoiceIdentifyActivity_WebAuth activity) {
            // The weak reference lets the activity be collected while a rationale is pending, and
            // proceed and cancel both check for null before acting.
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void proceed() {
            VoiceIdentifyActivity_WebAuth activity = (VoiceIdentifyActivity_WebAuth)this.activityRef.get();
            if(activity != null) {
                ActivityCompat.requestPermissions(activity, WebAuthPermissions.permissions, 0);
            }
        }

        @Override
        public void cancel() {
            VoiceIdentifyActivity_WebAuth activity = (VoiceIdentifyActivity_WebAuth)this.activityRef.get();
            if(activity != null) {
                activity.onAudioStorageDenied();
            }
        }
    }
}
