package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.auth.FaceIdentifyActivity_WebAuth;

import java.lang.ref.WeakReference;

/**
 * CAMERA permission flow for the web-auth face identify screen, using request code 0.
 */
public class FaceIdentifyPermissions {
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    /**
     * If already granted, onCameraGranted runs at once. Otherwise a rationale or the system
     * dialog follows.
     */
    public static void requestCameraPermission(FaceIdentifyActivity_WebAuth target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            // CALLBACK WHEN_SUCCESS
            target.onCameraGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            // SHOW PERMISSION RATIONALE
            target.requestCameraPermission(new FaceIdentifyRationale(target));
        }
        else {
            // Request code 0 must match handleCameraPermissionResult and
            // FaceIdentifyRationale.proceed.
            ActivityCompat.requestPermissions(target, cameraPermissions, 0);
        }
    }

    /**
     * Call from onRequestPermissionsResult. Only request code 0 is handled.
     */
    public static void handleCameraPermissionResult(FaceIdentifyActivity_WebAuth target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // CHECK IF PERMISSIONS NEED TO BE LISTEN TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, cameraPermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTEN TO For CAMERA
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // CALLBACK WHEN_SUCCESS
                        target.onCameraGranted();
                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR CAMERA
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                            // CAMERA NOT GRANTED
                            target.onCameraDenied();
                        }
                        else{
                            // Reached when the permission was denied and no rationale may be
                            // shown; this branch only shows a toast.
                            target.onCameraNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onCameraDenied();
                }
        }
    }

    /**
     * Weakly held rationale callback for FaceIdentifyActivity_WebAuth.
     */
    private static final class FaceIdentifyRationale implements PermissionRequest {
        private final WeakReference<FaceIdentifyActivity_WebAuth> targetRef;

        private FaceIdentifyRationale(FaceIdentifyActivity_WebAuth target) {
            targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            FaceIdentifyActivity_WebAuth target = targetRef.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, cameraPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            FaceIdentifyActivity_WebAuth target = targetRef.get();
            if (target != null) {
                target.onCameraDenied();
            }
        }
    }
}
