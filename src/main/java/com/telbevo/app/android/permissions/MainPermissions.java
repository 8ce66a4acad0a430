/*
 * Runs two independent permission flows for MainActivity: camera under request code 0 and coarse
 * location under code 1. Each request method calls its success callback when the permission is
 * held, hands a rationale object to the activity when one is due, or opens the system dialog.
 * handlePermissionResult then routes the forwarded answer by its code. The camera flow succeeds
 * into openCaptureActivity and the location flow into onCameraRationaleDone, and each rationale
 * object re-requests with its own code or reports back on cancel.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.MainActivity;

import java.lang.ref.WeakReference;

public class MainPermissions {
    /**
     * Paired with request code 0 everywhere in this class.
     */
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};
    /**
     * Paired with request code 1 everywhere in this class.
     */
    private static final String[] locationPermissions = {"android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * When the camera is held, openCaptureActivity runs at once without any dialog.
     */
    public static void requestCameraPermission(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            // CALLBACK WHEN GRANTED
            target.openCaptureActivity();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            // SHOW PERMISSION RATIONALE
            target.requestCameraPermission(new CameraRationale(target));
        }
        else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 0);
        }
    }

    /**
     * When coarse location is held, onCameraRationaleDone runs at once; otherwise a
     * LocationRationale or the system dialog follows.
     */
    public static void requestLocationPermission(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, locationPermissions)) {
            // CALLBACK WHEN _SUCCESS
            target.onCameraRationaleDone();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermissions)) {
            // SHOW PERMISSION RATIONALE
            target.requestLocationPermission(new LocationRationale(target));
        }
        else {
            // Code 1 keeps this answer apart from the camera answer in handlePermissionResult.
            ActivityCompat.requestPermissions(target, locationPermissions, 1);
        }
    }

    public static void handlePermissionResult(MainActivity target, int requestCode, int[] grantResults) {
        // Each case ends in break, so the camera and location branches never run for the same
        // result; other codes are ignored.
        switch (requestCode) {
            case 0:
                // CHECK IF PERMISSIONS NEED TO BE LISTENED TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, cameraPermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTENED TO FOR Camera
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // CALLBACK WHEN _SUCCESS
                        target.openCaptureActivity();
                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR Camera
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                            // CAMERA DENIED
                            target.onCameraGranted();
                        }
                        else{
                            // Camera refused with no rationale allowed any more, so
                            // showCameraDenied is called.
                            target.showCameraDenied();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onCameraGranted();
                }
                break;

            // Same decision tree as the camera case, applied to coarse location.
            case 1:
                // CHECK IF PERMISSIONS NEED TO BE LISTENED TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, locationPermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTENED TO For Location
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // CALLBACK WHEN SUCCESS
                        target.onCameraRationaleDone();

                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR LOCATION
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermissions)) {
                            // LOCATION DENIED
                            target.onLocationGranted();

                        } else {
                            // Location refused and no rationale may be shown; this path calls
                            // onLocationDenied.
                            target.onLocationDenied();

                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onLocationGranted();
                }
                break;

        }
    }
    /**
     * Camera rationale; holds the activity weakly so the pending prompt does not keep it alive.
     */
    private static final class CameraRationale implements PermissionRequest {
        private final WeakReference<MainActivity> targetRef;

        private CameraRationale(MainActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.targetRef.get();
            if (target != null) {
                // Re-requests under code 0 so the answer lands in the camera case of
                // handlePermissionResult.
                ActivityCompat.requestPermissions(target, MainPermissions.cameraPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            MainActivity target = this.targetRef.get();
            if (target != null) {
                // Cancelling the camera rationale calls onCameraGranted, the same callback used
                // for a camera refusal that may still show a rationale.
                target.onCameraGranted();

            }
        }
    }
    /**
     * Location rationale, built the same way with its own weak reference.
     */
    private static final class LocationRationale implements PermissionRequest {
        private final WeakReference<MainActivity> targetRef;

        private LocationRationale(MainActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.targetRef.get();
            if (target != null) {
                // Re-requests under code 1 so the answer lands in the location case.
                ActivityCompat.requestPermissions(target, MainPermissions.locationPermissions, 1);
            }
        }

        @Override
        public void cancel() {
            MainActivity target = this.targetRef.get();
            if (target != null) {
                // Cancelling calls onLocationGranted, matching the location refusal path that
                // still allows a rationale.
                target.onLocationGranted();
            }
        }
    }
}
