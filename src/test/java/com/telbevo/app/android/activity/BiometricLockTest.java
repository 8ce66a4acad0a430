/*
 * Drives the face and voice unlock screens under Robolectric, starting each test from the
 * preferences signIn writes: a fresh Seed1, Data4 and Data5 set to USER. A test builds the
 * activity from an intent whose extra names the flow, then idles the main looper so posted work
 * and callbacks run. It then checks the shown dialog or text, the next started activity and Flag1.
 * forgetTheLocks resets the static flags the lock screens keep, the camera info a test registered
 * and the voiceprint models trained under AUTH_ID, so no test sees another's state.
 */
package com.telbevo.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BiometricLockTest {

    /**
     * Written as Data5 by signIn and passed to VoiceBiz.addVoice, so the stored voice row belongs
     * to the signed-in user.
     */
    private static final String USER = "+8613800000000";
    /**
     * The same id is used to train the voiceprint and to delete it in forgetTheLocks; the two must
     * match for the delete to reach the trained models.
     */
    private static final String AUTH_ID = "yc1test800000";

    @Before
    public void signIn() {
        // AppPreferences is a singleton, so the values set here are the ones the activities read.
        AppPreferences preferences = AppPreferences.getInstance();
        // Each test gets a new random string, run through TelbevoString.encryptMethod, as Seed1.
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        preferences.setData4("token-1");
        preferences.setData5(USER);
    }

    @After
    public void forgetTheLocks() {
        // These static flags outlive the activity instances, so each is set back to false for the
        // next test.
        UnlockActivity.isLockShowing = false;
        FaceDetectionVertifyActivity.running = false;
        VoiceIdentifyActivity.isActive = false;
        // Drops the front camera a test registered, so the next test sees no camera unless it adds
        // one.
        ShadowCamera.clearCameraInfo();
        // The stand-in keeps its voiceprint models for the whole run.
        SpeakerVerifier.createVerifier(RuntimeEnvironment.getApplication(), null).sendRequest("del", AUTH_ID, new SpeechListener() {
            public void onEvent(int eventType, Bundle params) {}
            public void onBufferReceived(byte[] buffer) {}
            public void onCompleted(SpeechError error) {}
        });
        // Runs the delete request's posted work before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceCheckWithoutLivenessLicenceFallsBackToTheGesture() {
        // A front camera is there, so only the refused licence can stop the liveness detector.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as facing front.
        ShadowCamera.addCameraInfo(0, front);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectionVertifyActivity.class);
        intent.putExtra("from", "verification");
        FaceDetectionVertifyActivity face = Robolectric.buildActivity(FaceDetectionVertifyActivity.class, intent).setup().get();
        // Idling runs the screen's start-up work, so the failure dialog exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(face.getString(R.string.DETECTION_FAIL),
                ((TextView) retry.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Cancelling the dialog, then idling, must bring up the face_to_gesture link checked next.
        retry.findViewById(R.id.btn_dialog_cancal).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView toGesture = (TextView) face.findViewById(R.id.face_to_gesture);
        assertTrue(toGesture.isShown());
        assertEquals(face.getString(R.string.gesture_check), toGesture.getText().toString());
        toGesture.performClick();
        Intent next = shadowOf(face).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing "cishu" extra fails the check just as a
        // wrong value does.
        assertEquals(1, next.getIntExtra("cishu", 0));
        assertTrue(face.isFinishing());
        // No check has passed, so Flag1 stays false; the voice test expects it true after a match.
        assertFalse(AppPreferences.getInstance().isFlag1());
    }

    @Test
    public void theCameraPermissionDialogLeavesTheFaceCheckOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectionVertifyActivity.class);
        intent.putExtra("from", "verification");
        // No camera info is registered in this test, and setup must still have asked for a
        // permission.
        ActivityController<FaceDetectionVertifyActivity> face = Robolectric.buildActivity(FaceDetectionVertifyActivity.class, intent).setup();
        assertNotNull(shadowOf(face.get()).getLastRequestedPermission());

        // The system's dialog pauses the screen while the user answers.
        face.pause();
        // Pausing alone must not finish the screen, so it is still there when the user comes back.
        assertFalse(face.get().isFinishing());
        // The refused licence's dialog goes, as DialogHelper shows one dialog at a time.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void readingTheDigitsWithAnEnrolledVoiceprintUnlocks() {
        // Three training rounds on the stand-in, then the row RegistVoiceActivity keeps for it.
        SpeakerVerifier verifier = SpeakerVerifier.createVerifier(RuntimeEnvironment.getApplication(), null);
        final String[] voiceId = new String[1];
        // Three training rounds; each is idled so its onResult runs before the next round's
        // parameters are set.
        for (int round = 0; round < 3; round++) {
            verifier.setParameter("params", null);
            verifier.setParameter("rgn", "3");
            verifier.setParameter("ptxt", "12345678-23456789-34567890");
            verifier.setParameter("auth_id", AUTH_ID);
            verifier.setParameter("sst", "train");
            verifier.startListening(new VerifierListener() {
                public void onVolumeChanged(int volume, byte[] data) {}
                public void onBeginOfSpeech() {}
                public void onEndOfSpeech() {}
                // A one-element array lets the anonymous listener write the result; it ends with
                // the vid of the last result delivered.
                public void onResult(VerifierResult result) { voiceId[0] = result.vid; }
                public void onError(SpeechError error) {}
                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when no training round delivered a result.
        assertNotNull(voiceId[0]);
        new VoiceBiz().addVoice(AUTH_ID, voiceId[0], 1, USER);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceIdentifyActivity.class);
        intent.putExtra("fromPage", "recognition");
        VoiceIdentifyActivity voice = Robolectric.buildActivity(VoiceIdentifyActivity.class, intent).setup().get();
        assertEquals(1, ((TextView) voice.findViewById(R.id.tv8)).getText().length());
        long time = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (10, 10) on iv_voice is sent, with no ACTION_UP, so the check
        // must start from the down event alone.
        voice.findViewById(R.id.iv_voice).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling delivers the verifier's callbacks that decide the check.
        shadowOf(Looper.getMainLooper()).idle();

        // On a match, the tip reads check_ok, Flag1 turns true, the screen finishes and isActive
        // is cleared.
        assertEquals(voice.getString(R.string.check_ok),
                ((TextView) voice.findViewById(R.id.tv_identify_tip)).getText().toString());
        assertTrue(AppPreferences.getInstance().isFlag1());
        assertTrue(voice.isFinishing());
        assertFalse(VoiceIdentifyActivity.isActive);
    }
}
