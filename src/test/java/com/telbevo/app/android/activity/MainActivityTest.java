/*
 * Robolectric tests of the home screen MainActivity for a user already logged in while the device
 * reports no active network. They cover whether start-up asks for the gesture unlock, which
 * fragment each bottom tab shows, the logout offer when the gesture lock is off, and the mine
 * tab's logout against a StandInServer. The @Before method writes the logged-in preferences and
 * clears the network before every test. The @After method resets UnlockActivity.isLockShowing and
 * dismisses the latest dialog so neither carries over. turnGestureSwitch sets the gesture
 * preference before MainActivity is built, and opened drains the queue of started activities for
 * the assertions.
 */
package com.telbevo.app.android.activity;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.activity.my.verification.GestureInfoSetActivity;
import com.telbevo.app.android.activity.pwdbox.PasswordListFragment;
import com.telbevo.app.android.activity.tab.MineFragment;
import com.telbevo.app.android.activity.tab.OtpSharedState;
import com.telbevo.app.android.activity.tab.VerificationCenterFragment;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String USER = "+8613800000000";

    @Before
    public void loggedInAndOffline() {
        AppPreferences preferences = AppPreferences.getInstance();
        // A freshly generated random string, passed through TelbevoString.encryptMethod, becomes
        // seed1 on each run, so no test relies on a fixed seed.
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        preferences.setData4("token-1");
        preferences.setData5(USER);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @After
    public void forgetTheShownLock() {
        // The flag is static and outlives the activity, so a lock marked showing in one test would
        // otherwise still be seen by the next.
        UnlockActivity.isLockShowing = false;
        // DialogHelper keeps one dialog at a time; one left showing would block the next test's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The activities the screen asked to open, by class name. */
    private static String opened(MainActivity main) {
        StringBuilder opened = new StringBuilder();
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue and a later call to opened reports only starts made since. An intent with no
        // component is recorded by its action instead.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
                next = shadowOf(main).getNextStartedActivity()) {
            opened.append(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName()).append(' ');
        }
        return opened.toString();
    }

    /** Turns the gesture lock's switch as an unlocked user does, then leaves the app. */
    private static void turnGestureSwitch(int times) {
        AppPreferences.getInstance().setFlag1(true);
        AppPreferences.getInstance().setForeground(true);
        View turn = Robolectric.buildActivity(GestureInfoSetActivity.class).setup().get()
                .findViewById(R.id.rl_gesture_turn);
        // One click turns the switch on and a second turns it back off, which is why the tests
        // pass 1 to leave the lock on and 2 to leave it off.
        for (int i = 0; i < times; i++) {
            turn.performClick();
        }
        // It leaves the app; a return is checked again.
        AppPreferences.getInstance().setFlag1(false);
    }

    @Test
    public void offlineStartLocksWithTheGestureAndTheTabsSwitch() {
        // With the switch turned once, building MainActivity must start UnlockActivity while the
        // home screen itself stays open.
        turnGestureSwitch(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(opened(main).contains(UnlockActivity.class.getName()));
        assertFalse(main.isFinishing());

        // The first fragment shown is PasswordListFragment, and each tab click below must swap
        // contentPager to its own fragment, in the order captcha, center, mine.
        assertTrue(main.contentPager.getCurrentFragment() instanceof PasswordListFragment);
        main.findViewById(R.id.main_captcha).performClick();
        assertTrue(main.contentPager.getCurrentFragment() instanceof OtpSharedState);
        main.findViewById(R.id.main_center).performClick();
        assertTrue(main.contentPager.getCurrentFragment() instanceof VerificationCenterFragment);
        main.findViewById(R.id.main_mine).performClick();
        assertTrue(main.contentPager.getCurrentFragment() instanceof MineFragment);
    }

    @Test
    public void gestureSwitchedOffOpensNoGestureScreenButOffersALogout() {
        // With the switch turned twice, no UnlockActivity is started and the latest dialog must be
        // showing the no_voice_login text.
        turnGestureSwitch(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(opened(main).contains(UnlockActivity.class.getName()));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.no_voice_login),
                ((TextView) offer.findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void mineTabLogoutAsksThenLeavesForTheLoginScreen() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        // The app reads the server address from the telbevo.server property, and clearing
        // BaseApplication.urls makes it look up its URLs again instead of reusing an earlier set;
        // the finally block undoes both.
        BaseApplication.urls = null;
        try {
            AppPreferences preferences = AppPreferences.getInstance();
            // data1 gets the server's public key and data4 a token the server itself issued for
            // USER, so the logout acts on a session the server knows.
            preferences.setData1(pubkey());
            server.accounts().addUser(USER);
            final String token = server.accounts().login(USER).token;
            preferences.setData4(token);
            preferences.setSecretFlag(true);
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drains whatever was started while the screen was set up, so the later check sees
            // only what the logout starts.
            opened(main);
            main.findViewById(R.id.main_mine).performClick();
            main.findViewById(R.id.rl_logout).performClick();

            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // Confirming starts the logout, which completes asynchronously, so waitFor polls until
            // some activity start has been queued.
            ask.findViewById(R.id.btn_dialog_ok).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(main).peekNextStartedActivity() != null;
                }
            });
            // Exactly LoginActivity must have been started, and the server must no longer have a
            // session for that token and user.
            assertEquals(LoginActivity.class.getName(), opened(main).trim());
            assertNull(server.accounts().session(token, USER));
        } finally {
            // Runs even when an assertion fails, so neither the server nor the property is left
            // behind for other tests.
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
