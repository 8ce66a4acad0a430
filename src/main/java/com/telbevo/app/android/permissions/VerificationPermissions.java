package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.my.verification.Verification_Information_ManagerActivity;

import java.lang.ref.WeakReference;

/**
 * Two flows for the verification manager screen: audio and storage use request code 0, and camera
 * uses request code 1.
 */
public class VerificationPermissions {
    /**
     * Request code 0. Both permissions must be granted.
     */
    private static final String[] audioStoragePermissions = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code 1.
     */
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    /**
     * If both permissions are held, openVoiceSettings runs at once. Otherwise the result comes back
     * as code 0.
     */
    public static void requestAudioStoragePermission(Verification_Information_ManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, audioStoragePermissions)) {
            // Callback when granted
            target.openVoiceSettings();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, audioStoragePermissions)) {
            // Show permission rationale
            target.requestStoragePermission(new AudioRationale(target));
        }
        else {
            // Must match case 0 and AudioRationale.proceed.
            ActivityCompat.requestPermissions(target, audioStoragePermissions, 0);
        }
    }

    /**
     * If camera is held, openFaceSettings runs directly. Otherwise the result comes back as code
     * 1.
     */
    public static void requestCameraPermission(Verification_Information_ManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            // Callback when granted
            target.openFaceSettings();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            // Show permission rationale
            target.requestCameraPermission(new CameraRationale(target));
        }
        else {
            // Must match case 1 and CameraRationale.proceed.
            ActivityCompat.requestPermissions(target, cameraPermissions, 1);
        }
    }

    /**
     * Single handler for both codes, called from onRequestPermissionsResult. Other codes are
     * ignored.
     */
    public static void handlePermissionResult(Verification_Information_ManagerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // CHECK IF permissions NEED TO BE LISTENED TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, audioStoragePermissions))) {
                    // CHECK IF ONLY permissions NEED TO BE LISTENED TO FOR Audio storage
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // STORAGE GRANTED
                        target.openVoiceSettings();
                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR Audios storage
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, audioStoragePermissions)) {
                            // STORAGE DENIED RATIONALE
                            target.onAudioStorageDenied();
                        } else {
                            // Audio or storage denied with no rationale to show, which is taken as
                            // "never ask again".
                            target.onAudioStorageNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onAudioStorageDenied();
                }
                // Stops the audio result from running into the camera case.
                break;
            // Camera result. It mirrors case 0 with different callbacks.
            case 1:
                // CHECK IF permissions NEED TO BE LISTENED TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, cameraPermissions))) {
                    // CHECK IF ONLY permissions NEED TO BE LISTENED TO FOR Camera
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // CAMERA GRANTED
                        target.openFaceSettings();
                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR Camera
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                            // CAMERA DENIED RATIONALE
                            target.onCameraDenied();
                        }
                        else{
                            // Camera denied with no rationale to show, which is taken as "never ask
                            // again".
                            target.onCameraNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onCameraDenied();
                }
                // Ends the camera case.
                break;

        }
    }
    /**
     * Camera rationale callback that holds the Activity weakly.
     */
    private static final class CameraRationale implements PermissionRequest {
        private final WeakReference<Verification_Information_ManagerActivity> targetRef;

        private CameraRationale(Verification_Information_ManagerActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            Verification_Information_ManagerActivity target = this.targetRef.get();
            if (target != null) {
                // Uses code 1 so the result reaches the camera case.
                ActivityCompat.requestPermissions(target, VerificationPermissions.cameraPermissions, 1);
            }
        }

        @Override
        public void cancel() {
            Verification_Information_ManagerActivity target = this.targetRef.get();
            if (target != null) {
                // Matches the callback used for a camera denial that has a rationale.
                target.onCameraDenied();

            }
        }
    }
    /**
     * Audio and storage rationale callback that holds the Activity weakly.
     */
    private static final class AudioRationale implements PermissionRequest {
        private final WeakReference<Verification_Information_ManagerActivity> targetRef;

        private AudioRationale(Verification_Information_ManagerActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            Verification_Information_ManagerActivity target = this.targetRef.get();
            if (target != null) {
                // Uses code 0 so the result reaches the audio case.
                ActivityCompat.requestPermissions(target, VerificationPermissions.audioStoragePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            Verification_Information_ManagerActivity target = this.targetRef.get();
            if (target != null) {
                // Matches the callback used for an audio denial that has a rationale.
                target.onAudioStorageDenied();
            }
        }
    }
}
