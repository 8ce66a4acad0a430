/*
 * Requests microphone and external storage permissions for the voice identification activity and
 * routes the outcome back to that activity's callbacks. requestPermissions either reports the
 * grant at once, asks the activity to show a rationale first, or opens the system dialog with
 * request code 0. The activity must forward its permission result to onPermissionResult, which
 * maps it to granted, denied or never-ask-again. The rationale callback holds the activity weakly
 * and either resumes or abandons the request.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;

import java.lang.ref.WeakReference;

public class VoiceIdentifyPermissions {
    private static final String[] permissions = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * With both permissions held, onAudioStorageGranted runs at once and no dialog is shown.
     */
    public static void requestPermissions(VoiceIdentifyActivity target) {
        if(!PermissionUtils.hasSelfPermissions(target, permissions)) {
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                target.requestStoragePermission(new VoiceIdentifyPermissions.VoicePermissionCallback(target));
            } else {
                // Request code 0 here and in proceed must match the case tested in
                // onPermissionResult, because any other code is ignored there.
                ActivityCompat.requestPermissions(target, permissions, 0);
            }
        } else {
            target.onAudioStorageGranted();
        }

    }

    public static void onPermissionResult(VoiceIdentifyActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // When the target SDK is below 23, grantResults cannot be relied on, so the actual
                // permission state decides the outcome.
                if(PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, permissions)) {
                    target.onAudioStorageDenied();
                } else if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAudioStorageGranted();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {  // 跟下面方法相反即为never ask again
                    target.onAudioStorageNeverAskAgain();
                } else {
                    target.onAudioStorageDenied();
                }
            default:
        }
    }

    private static final class VoicePermissionCallback implements PermissionRequest {
        private final WeakReference<VoiceIdentifyActivity> activityRef;

        private VoicePermissionCallback(VoiceIdentifyActivity activity) {
            // Held weakly so that a pending rationale does not keep a finished activity alive.
            // Both callbacks do nothing once the activity has been collected.
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void proceed() {
            VoiceIdentifyActivity activity = (VoiceIdentifyActivity)this.activityRef.get();
            if(activity != null) {
                ActivityCompat.requestPermissions(activity, VoiceIdentifyPermissions.permissions, 0);
            }
        }

        @Override
        public void cancel() {
            VoiceIdentifyActivity activity = (VoiceIdentifyActivity)this.activityRef.get();
            if(activity != null) {
                activity.onAudioStorageDenied();
            }
        }
    }
}
