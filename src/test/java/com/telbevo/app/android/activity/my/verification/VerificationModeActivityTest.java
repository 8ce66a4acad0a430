package com.telbevo.app.android.activity.my.verification;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.Accounts;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerificationModeActivityTest {

    private static final String USER = "+8613800000002";

    @Test
    public void theFaceIsChosenThenTheFaceAndTheVoiceAreDeleted() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // Logged in, with a face and a voiceprint enrolled, as SYNC_AUTH leaves the phone.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            preferences.setData1(pubkey());
            Accounts.User user = server.accounts().addUser(USER);
            // Face 1 and a voice id mark the server user as enrolled, and the local face and voice
            // rows below are created with state 1.
            user.face = "1";
            user.voiceId = "vid-1";
            user.regId = "yc1test800002";
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            final FaceDao faces = new FaceDao();
            final VoiceBiz voices = new VoiceBiz();
            faces.insertFace(USER, "", "", 1);
            voices.addVoice(user.regId, user.voiceId, 1, USER);

            // The Mine tab's verification mode: the face.
            VerificationModeActivity mode = Robolectric.buildActivity(VerificationModeActivity.class).setup().get();
            mode.findViewById(R.id.rl_face_verification).performClick();
            // Choosing the face must move the local setting status to 2 and the server's verify
            // mode to 3.
            until(() -> faces.getSettingStatus(USER) == 2);
            assertEquals(3, user.verifyMode);

            // Face information: delete, confirmed.
            FaceInfoSetActivity face = Robolectric.buildActivity(FaceInfoSetActivity.class).setup().get();
            face.findViewById(R.id.rl_delete_face).performClick();
            // Deletion waits for confirmation, so the ok button of the most recently shown dialog
            // is clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
            until(face::isFinishing);
            // Once the face is deleted, the server's face field reads 0, its verify mode drops
            // from 3 to 2, and the local status returns to 0.
            assertEquals("0", user.face);
            assertEquals(2, user.verifyMode);
            assertEquals(0, faces.getSettingStatus(USER));

            // Voice information: delete, confirmed.
            VoiceInfoSetActivity voice = Robolectric.buildActivity(VoiceInfoSetActivity.class).setup().get();
            voice.findViewById(R.id.rl_delete_voice).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
            until(voice::isFinishing);
            // The voice deletion must clear the server's voice, checked through hasVoice, and set
            // the local voice state to 0.
            assertFalse(user.hasVoice());
            assertEquals(0, voices.getVoiceState(USER));
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
