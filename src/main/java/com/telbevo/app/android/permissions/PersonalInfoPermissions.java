/*
 * Runs the combined CAMERA and WRITE_EXTERNAL_STORAGE permission flow for
 * PersonalInformationActivity with request code 0. requestCameraStoragePermission reports an
 * existing grant, hands a PersonalInfoRationale to showRationale, or opens the system dialog.
 * handleCameraStoragePermissionResult maps the forwarded answer to onCameraStorageGranted,
 * onCameraStorageDenied or onCameraStorageNeverAskAgain. Both permissions are treated as one
 * decision throughout.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.my.PersonalInformationActivity;

import java.lang.ref.WeakReference;

public class PersonalInfoPermissions {
    /**
     * Requested and checked as a pair: the flow counts as granted only when every entry is
     * granted.
     */
    private static final String[] cameraStoragePermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * If both are held, onCameraStorageGranted runs at once. Otherwise a rationale or the system
     * dialog follows.
     */
    public static void requestCameraStoragePermission(PersonalInformationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
            // CALLBACK WHEN SUCCESS
            target.onCameraStorageGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
            // SHOW PERMISSION RATIONALE
            target.showRationale(new PersonalInfoRationale(target));
        }
        else {
            // The system dialog covers both permissions in one request under code 0.
            ActivityCompat.requestPermissions(target, cameraStoragePermissions, 0);
        }
    }

    /**
     * Reads the grant results for both permissions together rather than one by one.
     */
    public static void handleCameraStoragePermissionResult(PersonalInformationActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // CHECK IF PERMISSIONS NEED TO BE LISTEN TO
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions))) {
                    // CHECK IF ONLY PERMISSIONS NEED TO BE LISTEN TO FOR CAMERA/STORAGE
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // Reached only when verifyPermissions finds every grant result granted.
                        target.onCameraStorageGranted();
                    } else {
                        // CHECK IF NEVER ASK AGAIN FOR CAMERA/STORAGE
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
                            // PERMISSION DENIED
                            target.onCameraStorageDenied();
                        } else {
                            // Refused and no rationale may be shown for either permission, read as
                            // never ask again.
                            target.onCameraStorageNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onCameraStorageDenied();
                }
            // case 0 falls through here; other codes do nothing.
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly while its rationale UI waits, so the prompt does not keep it
     * alive.
     */
    private static final class PersonalInfoRationale implements PermissionRequest {
        private final WeakReference<PersonalInformationActivity> targetRef;

        private PersonalInfoRationale(PersonalInformationActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PersonalInformationActivity target = targetRef.get();
            if (target != null) {
                // Re-requests both permissions under code 0 so the answer takes the usual result
                // path.
                ActivityCompat.requestPermissions(target, PersonalInfoPermissions.cameraStoragePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            PersonalInformationActivity target = targetRef.get();
            if (target != null) {
                // Cancelling counts as onCameraStorageDenied.
                target.onCameraStorageDenied();
            }
        }
    }

    }
