package com.telbevo.app.android.service;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The heartbeat that tells the server every half hour that this phone is still signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatServiceTest {

    @Test
    public void aCheckWithTheHeartbeatOffStillLeadsToTheNextCheck() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        final AtomicInteger beats = new AtomicInteger();
        server.route("Status_URL", call -> {
            beats.incrementAndGet();
            return StandInServer.ok();
        });
        try {
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            preferences.setData4("token-1");
            preferences.setData5("+8613800000000");
            preferences.setData1(pubkey());
            // Started before the heartbeat is switched on, as MainActivity does it.
            Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
            preferences.setHeartbeat("start_Heartbeat");
            // Starting the service with the heartbeat off has sent no status call yet.
            assertEquals(0, beats.get());

            // Advancing the main looper by thirty minutes runs the check scheduled at start, and
            // because the preference is now on, that check sends a beat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            // Exactly one beat is expected after a single thirty-minute period.
            waitFor(() -> beats.get() == 1);
        } finally {
            // Cleanup runs even when an assertion fails, so the server, the property and the URLs
            // do not carry into later tests.
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
