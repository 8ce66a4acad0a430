/*
 * Runs the READ_CONTACTS permission flow for MemberAddActivity using request code 0.
 * requestContactsPermission grants at once when held, passes a MemberAddRationale to
 * showContactsRationale when a rationale is due, or opens the system dialog.
 * handleContactsPermissionResult turns the forwarded answer into onContactsPermissionGranted,
 * onContactsPermissionDenied or onContactsNeverAskAgain. The rationale object either re-issues the
 * request or reports denial.
 */
package com.telbevo.app.android.permissions;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import com.telbevo.app.android.activity.pwdbox.MemberAddActivity;

import java.lang.ref.WeakReference;

public class MemberAddPermissions {
    private static final String[] contactsPermissions = {"android.permission.READ_CONTACTS"};

    /**
     * If already granted, onContactsPermissionGranted runs immediately. Otherwise the result arrives through
     * handleContactsPermissionResult.
     */
    public static void requestContactsPermission(MemberAddActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
            // Callback when granted
            target.onContactsPermissionGranted();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, contactsPermissions)) {
            // Show permission rationale
            target.showContactsRationale(new MemberAddRationale(target));
        }
        else {
            // Code 0 routes the answer into the single case of handleContactsPermissionResult.
            ActivityCompat.requestPermissions(target, contactsPermissions, 0);
        }
    }

    /**
     * Takes the request code and grant results the activity received for a request made here.
     */
    public static void handleContactsPermissionResult(MemberAddActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // For targets below API 23 the grant array is not consulted; only whether contacts
            // access is currently held decides.
            case 0:
                // Check if permissions need to be listened to
                if ((PermissionUtils.getTargetSdkVersion(target) >= Build.VERSION_CODES.M) || (PermissionUtils.hasSelfPermissions(target, contactsPermissions))) {
                    // Check if only permissions need to be listened to
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // Callback when granted
                        target.onContactsPermissionGranted();
                    } else {
                        // Check if never ask again
                        if (PermissionUtils.shouldShowRequestPermissionRationale(target, contactsPermissions)) {
                            // Permission denied
                            target.onContactsPermissionDenied();
                        } else {
                            // Refused with no rationale left to show, read as never ask again.
                            target.onContactsNeverAskAgain();
                        }
                    }
                } else {
                    // Below target SDK 23 a missing permission counts as denied
                    target.onContactsPermissionDenied();
                }
            // Reached by fall-through from case 0 and for every other code, where nothing happens.
            default:
                break;
        }
    }

    /**
     * Lets the rationale UI continue or abandon the request while holding the activity only
     * weakly.
     */
    private static final class MemberAddRationale implements PermissionRequest {
        private final WeakReference<MemberAddActivity> targetRef;

        private MemberAddRationale(MemberAddActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MemberAddActivity target = targetRef.get();
            if (target != null) {
                // Asks again under code 0 so the answer returns through
                // handleContactsPermissionResult; skipped if the activity was collected.
                ActivityCompat.requestPermissions(target, MemberAddPermissions.contactsPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            MemberAddActivity target = targetRef.get();
            if (target != null) {
                // Declining the rationale is reported as a plain denial.
                target.onContactsPermissionDenied();
            }
        }
    }

    }
