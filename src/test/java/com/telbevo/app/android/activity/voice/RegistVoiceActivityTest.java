/*
 * Runs voiceprint enrolment on RegistVoiceActivity against a StandInServer and the SpeakerVerifier
 * engine. It then checks that the server's user record and the local VoiceBiz table agree. The
 * first test logs the user in, makes every beep playable, presses the record button once and
 * advances the main looper so the session runs. It then polls until the server reports a voice and
 * the phone stores its name. Its finally block stops the server, clears the shared settings and
 * asks the engine to delete the model. The second test checks that the screen opens for a user
 * name shorter than six characters.
 */
package com.telbevo.app.android.activity.voice;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.Accounts;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegistVoiceActivityTest {

    private static final String USER = "+8613800000001";

    @Test
    public void enrollingAVoiceprintStoresItOnTheServerAndOnThePhone() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        // The user is created before the try so that finally can still use its regId to delete the
        // model.
        final Accounts.User user = server.accounts().addUser(USER);
        try {
            // Logged in as WelcomeActivity, LoginActivity and SendCodeActivity leave it.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            preferences.setData1(pubkey());

            // The beep each press plays is a sound the phone can play.
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    return new ShadowMediaPlayer.MediaInfo();
                }
            });
            RegistVoiceActivity screen = Robolectric.buildActivity(RegistVoiceActivity.class).setup().get();
            // Idling the main looper runs the tasks posted during setup before the press.
            shadowOf(Looper.getMainLooper()).idle();
            // One press starts the session; the user then reads the digits of all three rounds.
            long time = SystemClock.uptimeMillis();
            // Only ACTION_DOWN is dispatched, at (10, 10), with the same down time and event time.
            screen.findViewById(R.id.iv_voice).dispatchTouchEvent(
                    MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Advancing the looper's clock by three seconds runs the session's delayed steps
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return user.hasVoice();
                }
            });
            final VoiceBiz voices = new VoiceBiz();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The local name must equal the server's regId and the local voice id must
                    // equal its voiceId, so both sides hold the same enrolment.
                    return user.regId.equals(voices.getVoiceName(USER));
                }
            });
            assertEquals(user.voiceId, voices.getVoiceId(USER));
            // The expected ending "000001" is the same as the last six characters of USER.
            assertTrue(user.regId.startsWith("yc") && user.regId.endsWith("000001"));
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
            // The stand-in engine keeps its voiceprint models for the whole run.
            SpeakerVerifier.createVerifier(RuntimeEnvironment.getApplication(), null).sendRequest("del", user.regId, new SpeechListener() {
                public void onEvent(int eventType, Bundle params) {}
                public void onBufferReceived(byte[] buffer) {}
                public void onCompleted(SpeechError error) {}
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aUserNameShorterThanSixCharactersOpensTheScreen() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        // A five-character user name is set, with no token or server; the screen must still open
        // and show exactly one character in tv1.
        preferences.setData5("12345");
        RegistVoiceActivity screen = Robolectric.buildActivity(RegistVoiceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(1, ((TextView) screen.findViewById(R.id.tv1)).getText().length());
    }
}
