/*
 * Tests what the app does when the backend pushes an event, starting from a cold app start.
 * startAndUnlock starts a local server, points the app at it and seeds preferences with a seed, a
 * public key and a server session for USER. It adds a matching local record, leaves the device
 * with no active network, opens MainActivity and unlocks it by drawing the stored gesture. It then
 * waits until the server's session holds the phone's push_id. Each test triggers an event on the
 * server and follows the screens the app opens through started, which drains MainActivity's queue
 * of started intents. tearDown resets the system property and the static fields
 * BaseApplication.urls and UnlockActivity.isLockShowing, so that no state carries into the next
 * test.
 */
package com.telbevo.app.android.service;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.send;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.auth.BoundActivity;
import com.telbevo.app.android.activity.gesture.RegistGestrueActivityTest;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.Accounts;
import com.telbevo.server.AuthEndpoints;
import com.telbevo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * What the backend pushes to the phone through the push service, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

    private static final String USER = "+8613800000004";

    private StandInServer server;
    private Accounts.Session session;
    private MainActivity main;

    @Before
    public void startAndUnlock() throws Exception {
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        // This static field is cleared here and in tearDown, so a value left behind by an earlier
        // test cannot affect this one.
        BaseApplication.urls = null;
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        preferences.setData1(pubkey());
        // The server stores gesture "01258" for the new user. The local record below uses the same
        // value, and the draw below traces points 0, 1, 2, 5, 8 to match it.
        server.accounts().setGesture(server.accounts().addUser(USER), "01258");
        session = server.accounts().login(USER);
        // The app stores the token and user of this server session. That session's device map is
        // what the wait for push_id watches.
        preferences.setData4(session.token);
        preferences.setData5(USER);
        preferences.setSecretFlag(true);
        new TelbevoDao().insertRecord(USER, "01258", "k", "[]");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // MainActivity starts with no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The home screen asks for the gesture, which the user draws.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // started blocks until MainActivity has asked for the lock screen, and that intent is used
        // to build it.
        UnlockActivity lock = Robolectric.buildActivity(UnlockActivity.class, started(UnlockActivity.class)).setup().get();
        RegistGestrueActivityTest.draw(lock.findViewById(R.id.gv), 0, 1, 2, 5, 8);
        // The screen finishing shows that the drawn gesture was accepted.
        assertTrue(lock.isFinishing());
        // The phone has given the backend its push id.
        waitFor(() -> session.device.get("push_id") != null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
        UnlockActivity.isLockShowing = false;
    }

    /** The next screen the app started of that class, waiting for it. */
    private Intent started(Class<?> screen) throws Exception {
        // This is a one-element array because the lambda cannot assign to a local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents of other screens are consumed and dropped. The loop stops at the first
            // match, so any intents queued after it stay for a later call.
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(main).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aLoginRequestIsPushedToThePhoneAndAgreedTo() throws Exception {
        // Creating a login request on the server makes the app open BoundActivity, which started
        // waits for.
        AuthEndpoints.Request asked = server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
        BoundActivity confirm = Robolectric.buildActivity(BoundActivity.class, started(BoundActivity.class)).setup().get();
        // The commit button answers the request, and the server records the answer as the
        // request's outcome.
        confirm.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> asked.outcome != null);
        assertEquals("agreed", asked.outcome);
    }

    @Test
    public void aGestureChangedOnAnotherDeviceMakesThePhoneLogInAgain() throws Exception {
        // The user logs in on another device and sets a new gesture there.
        Map<String, String> change = new HashMap<String, String>();
        // A second login for the same user acts as the other device; the phone's own session token
        // stays in preferences.
        change.put("token", server.accounts().login(USER).token);
        change.put("username", USER);
        change.put("mobile", "");
        change.put("code", "");
        change.put("gesture", "36478");
        change.put("sceret", AppConstants.secretKey);
        // Posting the new gesture "36478" to the commit_tel URL makes the app restart
        // MainActivity, which shows the login-again dialog.
        send(BaseApplication.getUrls().getCommit_tel(), change);

        MainActivity again = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.dialog_login_again),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Confirming the dialog must start LoginActivity from the restarted screen.
        dialog.findViewById(R.id.btn_dialog_ok_one).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
