/*
 * Robolectric tests that add one-time-code accounts through the app and then check both the
 * server's record and the local AccountDb. They also cover the OTP tab's search and how
 * CaptureActivity handles scanned links. setUp starts a fresh StandInServer, points the app at it,
 * and writes the preferences of a logged-in user with the gesture lock on. tearDown stops the
 * server and clears the property, the cached URLs and UnlockActivity.isLockShowing. Tests that
 * build MainActivity clear the active network first. Asynchronous steps are awaited by polling a
 * screen's isFinishing with until before anything is asserted.
 */
package com.telbevo.app.android.activity;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.auth.WebAuthActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.otp.AddAppActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.eventbus.AddOtpEvent;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.DependencyInjector;
import com.telbevo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Adding one-time-code accounts against the stand-in server, by hand and from a scanned link.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpAccountsTest {

    private static final String USER = "+8613800000000";

    /**
     * Created in setUp and stopped in tearDown, so each test starts with a server holding only
     * USER.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        // Cleared so the app looks up its URLs again against this server's address.
        BaseApplication.urls = null;
        // Logged in, as the login screens leave it: a local seed, the server's key, a session.
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        server.accounts().addUser(USER);
        // data4 holds a session token the server issued for USER at login, not an invented one.
        preferences.setData4(server.accounts().login(USER).token);
        preferences.setData5(USER);
        preferences.setData1(pubkey());
        // The gesture lock is on, as a user turns it on.
        preferences.setSecretFlag(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
        // The home screen marks the gesture lock as showing when it asks for it; it never shows
        // here, so the mark is taken back for the tests that follow.
        UnlockActivity.isLockShowing = false;
    }

    @Test
    public void anAccountTypedInIsStoredByTheServerAndListedWithItsCode() throws Exception {
        // Offline as far as the home screen knows, so that it starts no syncing of its own.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // MainActivity is built before the account is added so its OTP tab can be checked
        // afterwards for the new entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The site name, user name and secret are typed into the add screen, and the title bar's
        // right button saves them.
        final AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.addgotp_webname)).setText("Mail");
        ((EditText) add.findViewById(R.id.addgotp_username)).setText("me@example.com");
        ((EditText) add.findViewById(R.id.et_auth_code)).setText("JBFHX9CSUMMI2IFV");
        add.findViewById(R.id.activity_title_right).performClick();
        // Saving involves the server, so the test polls until the add screen finishes before
        // checking any results.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });

        String uri = "otpauth://totp/Mail:me@example.com?secret=JBFHX9CSUMMI2IFV";
        String keys = server.accounts().user(USER).keys;
        // The server keeps the user's keys as JSON text, so the check looks for the keyuri entry
        // as a substring and shows the whole text if it fails.
        assertTrue(keys, keys.contains("\"keyuri\":\"" + uri + "\""));
        assertTrue(DependencyInjector.getAccountDb().containsUri(uri));

        main.findViewById(R.id.main_captcha).performClick();
        // Idling the main looper runs the tab's pending work, so the list is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.otp_listview);
        assertEquals(1, list.getAdapter().getItemCount());
        String pin = ((TextView) list.getChildAt(0).findViewById(R.id.list_pin_value)).getText().toString();
        // The code must show as two groups of three digits separated by two spaces, for example
        // 123  456.
        assertTrue(pin, pin.matches("\\d{3}  \\d{3}"));
    }

    @Test
    public void theOtpTabSearchShowsOnlyMatchingAccounts() {
        // Two TOTP accounts are written straight into AccountDb with no server involved, and each
        // differs in issuer, name and secret so that each query below matches one of them.
        AccountDb accounts = DependencyInjector.getAccountDb();
        accounts.insert("", "Quarry", "digger", "JBFHX9CSUMMI2IFV", "otpauth://totp/Quarry:digger?secret=JBFHX9CSUMMI2IFV",
                "", "0", "Quarry", AccountDb.OtpType.TOTP, AccountDb.DEFAULT_COUNTER, "g1", "", "1", "1");
        accounts.insert("", "Harbor", "sailor", "JBJSF1KNJFDB6CCI", "otpauth://totp/Harbor:sailor?secret=JBJSF1KNJFDB6CCI",
                "", "0", "Harbor", AccountDb.OtpType.TOTP, AccountDb.DEFAULT_COUNTER, "g2", "", "1", "1");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_captcha).performClick();
        View tab = main.contentPager.getCurrentFragment().getView();
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.otp_listview);
        // The unfiltered count is recorded rather than assumed, and the empty query at the end
        // must bring the list back to it.
        int all = list.getAdapter().getItemCount();

        // The search button is clicked first, and text is then set in the search field to filter
        // the list.
        tab.findViewById(R.id.searchview_starsearch).performClick();
        EditText search = (EditText) tab.findViewById(R.id.searchview_searchin);
        // SAIL in capitals still matches sailor and quarry matches Quarry, so the filter ignores
        // case, and each query leaves exactly one account.
        search.setText("SAIL");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("quarry");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(all, list.getAdapter().getItemCount());
    }

    @Test
    public void aScannedWebLoginCodeOpensItsConfirmation() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).create().get();
        String link = "telbevo://webauth?qrcodeid=q1&webauth=webauth";
        // onScanned is called directly with the decoded text, so no camera is involved.
        capture.onScanned(link);
        Intent next = shadowOf(capture).getNextStartedActivity();
        // The webauth link is handed on as a VIEW intent carrying the link as its data, not as a
        // named class, and resolving it through the package manager shows the manifest routes it
        // to WebAuthActivity.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link, next.getDataString());
        assertEquals(WebAuthActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void aNewScannedLinkIsRegisteredAndHandedBackAsAnAccount() throws Exception {
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).create().get();
        String uri = "otpauth://totp/Forum:me?secret=JBFHX9CSUMMI2IFV&issuer=Forum";
        capture.onScanned(uri);
        // Registering the scanned account with the server is asynchronous, and the screen finishes
        // only once that is done.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.isFinishing();
            }
        });

        // The screen returns result code 9 with an AddOtpEvent under the extra addotp, whose
        // fields are parsed from the URI: Forum and me from the label and the secret from its
        // parameter.
        assertEquals(9, shadowOf(capture).getResultCode());
        AddOtpEvent event = (AddOtpEvent) shadowOf(capture).getResultIntent().getSerializableExtra("addotp");
        assertEquals(uri, event.getKeyUri());
        assertEquals("Forum", event.getSiteName());
        assertEquals("me", event.getAccountName());
        assertEquals("JBFHX9CSUMMI2IFV", event.getSecret());
        // The gid carried by the event must also appear in the user's keys JSON on the server,
        // which ties the returned account to the stored one.
        assertTrue(server.accounts().user(USER).keys.contains("\"gid\":\"" + event.getGid() + "\""));
    }
}
