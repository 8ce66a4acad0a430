/*
 * Runs the login screens against a local test server whose URL each server test exports as the
 * "telbevo.server" system property. BaseApplication.urls is set to null both before the screens
 * start and in finally, and the property is cleared there too, so one test's server address does
 * not reach another. Screens are built one at a time with Robolectric.buildActivity from the
 * intent the previous screen recorded. Results travel back by hand through receiveResult, and
 * until(...) waits on a condition before each next step. The checks cover the preferences and
 * server session a login leaves, the number kept across a country pick, the window views the
 * country list leaves after it is destroyed, and how the loading screen handles a reply it cannot
 * read.
 */
package com.telbevo.app.android.activity.login;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gesture.RegistGestrueActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;


@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Typed without a prefix; after China is picked the server knows the number as "+86" + PHONE,
     * the key smsCode and the session check use.
     */
    private static final String PHONE = "13800000000";

    @Test
    public void newNumberLogsInWithTheSmsCodeAndGoesOnToSetAGesture() throws Exception {
        // The server is started and its URL exported before any screen is built, so the screens
        // reach this server.
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        // The finally block stops the server and clears the property even when an assertion fails.
        try {
            // After a first start, as WelcomeActivity leaves it; the screens' permission asks are granted.
            AppPreferences.getInstance().setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Data1 is filled by the screen's start-up work, and nothing is touched until it is
            // non-empty.
            until(() -> !AppPreferences.getInstance().getData1().isEmpty());

            // Tick the agreement, pick China on the country screen, type the number, log in.
            login.findViewById(R.id.login_checkBox).performClick();
            login.findViewById(R.id.ll_country_code).performClick();
            // The country screen is started for a result; its intent is reused both to build that
            // screen and to deliver its result back.
            ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // Waits until the app's country list is as long as the Country_codes array, so the
            // filter searches a complete list.
            until(() -> app.getCountries().size() == app.getResources().getStringArray(R.array.Country_codes).length);
            SelectCountryCodeActivity select = Robolectric.buildActivity(SelectCountryCodeActivity.class, pick.intent).setup().get();
            ((EditText) select.findViewById(R.id.autocomplete)).setText("China");
            ListView countries = (ListView) select.findViewById(R.id.listview);
            // With "China" typed as the filter, row 0 is the entry picked.
            countries.performItemClick(null, 0, 0);
            // Activities built separately by Robolectric are not linked, so the picker's result
            // code and intent are handed to the login screen here.
            shadowOf(login).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            ((EditText) login.findViewById(R.id.tel_num_edit)).setText(PHONE);
            login.findViewById(R.id.login_login_but).performClick();

            // A new number: confirm the registration dialog, which opens the SMS screen.
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_agree) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_agree).performClick();
            Intent sendCodeIntent = shadowOf(login).getNextStartedActivity();
            assertEquals(SendCodeActivity.class.getName(), sendCodeIntent.getComponent().getClassName());
            SendCodeActivity sendCode = Robolectric.buildActivity(SendCodeActivity.class, sendCodeIntent).setup().get();

            // Type the code the stand-in "sent" and submit.
            until(() -> server.smsCode("+86" + PHONE) != null && !sendCode.findViewById(R.id.send_code_but).isEnabled());
            ((EditText) sendCode.findViewById(R.id.code_vierty_edite)).setText(server.smsCode("+86" + PHONE));
            sendCode.findViewById(R.id.login_login_but).performClick();
            // The SMS screen finishes once the login is accepted; only then is its next intent
            // read.
            until(sendCode::isFinishing);

            Intent next = shadowOf(sendCode).getNextStartedActivity();
            assertEquals(RegistGestrueActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(RegistGestrueActivity.class, next).setup();
            // Data5 must hold the number with its prefix, and Data4 must match a live server
            // session for that number.
            assertEquals("+86" + PHONE, AppPreferences.getInstance().getData5());
            assertNotNull(server.accounts().session(AppPreferences.getInstance().getData4(), "+86" + PHONE));
        } finally {
            // Cleanup mirrors the setup, so a later test builds its URLs from scratch.
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }

    @Test
    public void pickingTheCountryShownKeepsTheTypedNumberAndTheListLeavesNothingOnTheWindow() throws Exception {
        // An English phone: the login screen shows the United States with +1.
        AppPreferences.getInstance().setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel_num_edit)).setText("2025550123");
        login.findViewById(R.id.login_checkBox).performClick();
        login.findViewById(R.id.ll_country_code).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        until(() -> app.getCountries().size() == app.getResources().getStringArray(R.array.Country_codes).length);
        // The controller is kept so the screen can be destroyed later in the test.
        ActivityController<SelectCountryCodeActivity> select = Robolectric.buildActivity(SelectCountryCodeActivity.class, pick.intent).setup();
        ((EditText) select.get().findViewById(R.id.autocomplete)).setText("United States");
        ((ListView) select.get().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        shadowOf(login).receiveResult(pick.intent, shadowOf(select.get()).getResultCode(), shadowOf(select.get()).getResultIntent());
        assertEquals("2025550123", ((EditText) login.findViewById(R.id.tel_num_edit)).getText().toString());

        // The side bar's letter label goes with the list.
        ShadowWindowManagerImpl window = Shadow.extract(select.get().getSystemService(Context.WINDOW_SERVICE));
        // Before destroy the window manager holds a TextView; after destroy none may remain, so a
        // view left attached fails the second check.
        assertTrue(window.getViews().stream().anyMatch(view -> view instanceof TextView));
        select.destroy();
        assertFalse(window.getViews().stream().anyMatch(view -> view instanceof TextView));
    }

    @Test
    public void aLoginReplyItCannotReadClosesTheLoadingScreen() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // As SendCodeActivity leaves it: the key fetched, the upstream SMS sent.
            AppPreferences.getInstance().setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            // Data1 is set to pubkey() here instead of being waited for as in the first test.
            AppPreferences.getInstance().setData1(pubkey());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // The code 123456 in this message is the same one passed as the send_code extra below.
            server.receiveUpstreamSms("+86" + PHONE + ":123456:0000");
            // The login is accepted, but the reply holds no voice object.
            server.route("Login_First", call -> StandInServer.ok());

            // The code, send_code and username extras stand in for what the SMS screen passes on.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                    .putExtra("code", "+86").putExtra("send_code", "123456").putExtra("username", PHONE);
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
            // The only check: the loading screen must reach isFinishing after the reply.
            until(loading::isFinishing);
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
