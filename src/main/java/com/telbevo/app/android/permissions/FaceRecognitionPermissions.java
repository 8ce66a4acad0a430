/*
 * Runs the camera permission flow for FaceRecognitionActivity. requestCameraPermission reports an
 * existing grant at once, passes the activity a rationale object, or asks the system with request
 * code 0. The activity then passes the system's answer to handleCameraPermissionResult, which
 * calls onCameraGranted, onCameraDenied or onCameraNeverAskAgain. FaceRecognitionRationale lets
 * the activity's rationale UI either re-issue that same request or report a denial.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.face.FaceRecognitionActivity;

import java.lang.ref.WeakReference;

public class FaceRecognitionPermissions {
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    /**
     * If already granted, onCameraGranted runs immediately. Otherwise a rationale or the system
     * request follows.
     */
    public static void requestCameraPermission(FaceRecognitionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            // CALLBACK WHEN_SUCCES
            target.onCameraGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            // SHOW PERMISSION RATIONALE
            target.showPermissionRationale(new FaceRecognitionRationale(target));
        }
        else {
            // Uses code 0, the one code handleCameraPermissionResult acts on; any other code is
            // ignored there.
            ActivityCompat.requestPermissions(target, cameraPermissions, 0);
        }
    }

    public static void handleCameraPermissionResult(FaceRecognitionActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // The grant results are examined when the app targets API 23 or later, or when the
                // camera is held anyway.
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, cameraPermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTENED TO FOR CAMERA
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.onCameraGranted();

                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR camera
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                            // PERMISSION DENIED
                            target.onCameraDenied();

                        } else {
                            // The grant failed and no rationale may be shown for the camera any
                            // more.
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
     * Holds the activity weakly, so a rationale left pending does not keep a finished activity
     * alive.
     */
    private static final class FaceRecognitionRationale implements PermissionRequest {
        private final WeakReference<FaceRecognitionActivity> targetRef;

        private FaceRecognitionRationale(FaceRecognitionActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            FaceRecognitionActivity target = this.targetRef.get();
            if (target != null) {
                // Asks again with code 0 so the answer still arrives through
                // handleCameraPermissionResult; does nothing once the activity is gone.
                ActivityCompat.requestPermissions(target, FaceRecognitionPermissions.cameraPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            FaceRecognitionActivity target = this.targetRef.get();
            if (target != null) {
                // Declining the rationale ends the same way as a denial from the system dialog.
                target.onCameraDenied();

            }
        }
    }
}
