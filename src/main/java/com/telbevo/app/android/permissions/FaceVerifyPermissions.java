/*
 * Runs the camera permission flow for FaceDetectionVertifyActivity with request code 0.
 * requestCameraPermission either calls onCameraGranted at once, hands the activity a
 * FaceVerifyRationale through its requestCameraPermission, or opens the system dialog. The
 * activity must forward the answer to handleCameraPermissionResult, which picks the granted,
 * denied or never-ask-again callback.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;

import java.lang.ref.WeakReference;

public class FaceVerifyPermissions {
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    /**
     * hasSelfPermissions is checked first so a held permission skips both the rationale and the
     * dialog.
     */
    public static void requestCameraPermission(FaceDetectionVertifyActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            // CALLBACK WHEN_SUCCESS
            target.onCameraGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            // SHOW PERMISSION RATIONALE
            target.requestCameraPermission(new FaceVerifyRationale(target));
        }
        else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 0);
        }
    }

    public static void handleCameraPermissionResult(FaceDetectionVertifyActivity target, int requestCode, int[] grantResults) {
        // Only code 0 is handled; results with any other code do nothing here.
        switch (requestCode) {
            case 0:
                // Targets of API 23 or later always have their grant results examined; older
                // targets only when the camera is currently held.
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, cameraPermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTEN TO For CAMERA
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.onCameraGranted();

                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR CAMERA
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                            // PERMISSION DENIED
                            target.onCameraDenied();

                        } else {
                            // Denied while shouldShowRequestPermissionRationale is false, read as
                            // never ask again.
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
     * Given to the activity so its rationale UI can continue or abandon the request; the activity
     * is held weakly.
     */
    private static final class FaceVerifyRationale implements PermissionRequest {
        private final WeakReference<FaceDetectionVertifyActivity> targetRef;

        private FaceVerifyRationale(FaceDetectionVertifyActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            FaceDetectionVertifyActivity target = this.targetRef.get();
            if (target != null) {
                // Repeats the request with code 0, so the outcome returns through
                // handleCameraPermissionResult.
                ActivityCompat.requestPermissions(target, FaceVerifyPermissions.cameraPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            FaceDetectionVertifyActivity target = this.targetRef.get();
            if (target != null) {
                // A cancelled rationale reports onCameraDenied, the same as a refusal.
                target.onCameraDenied();

            }
        }
    }
}
