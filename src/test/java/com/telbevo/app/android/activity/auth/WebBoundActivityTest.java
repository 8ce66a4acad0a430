/*
 * Robolectric test that a web login link opened on the phone leads to WebBoundActivity, and that
 * confirming there is recorded by the StandInServer together with the user's name. WebAuthActivity
 * is built from a VIEW intent for the link the server created. The test waits until the
 * application is asked to start the next screen, then builds that screen from the same intent and
 * clicks confirm. Setup matches BoundActivityTest except for the public key source, and the
 * finally block restores the property and the cached URLs.
 */
package com.telbevo.app.android.activity.auth;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;
import com.telbevo.server.WebLoginEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebBoundActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void confirmingAWebLoginFromItsLinkAnswersTheServer() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        // Cleared so the app builds its URLs from this server's address.
        BaseApplication.urls = null;
        try {
            // Logged in as WelcomeActivity, LoginActivity and SendCodeActivity leave it.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            server.accounts().addUser(USER);
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            // Robolectric's networks have no type names, a phone's do; this one is on mobile data.
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
                ReflectionHelpers.setField(info, "mTypeName",
                        info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
            // Here data1 is filled from the pubkey helper rather than by a direct request.
            preferences.setData1(pubkey());

            // A page offers a web login; the phone opens its link.
            final WebLoginEndpoints.WebLogin login = server.webLogins().create("mail-1", "Mail", "login", 1);
            Robolectric.buildActivity(WebAuthActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(login.link))).setup().get();
            // WebAuthActivity works asynchronously and its next screen appears on the
            // application's queue, so that queue is polled rather than the activity's.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
                }
            });
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebBoundActivity.class.getName(), next.getComponent().getClassName());
            // The started intent is reused, so WebBoundActivity gets exactly the extras
            // WebAuthActivity gave it.
            WebBoundActivity screen = Robolectric.buildActivity(WebBoundActivity.class, next).setup().get();
            assertEquals("Mail", ((TextView) screen.findViewById(R.id.login_bound_webname)).getText().toString());

            // The user confirms.
            screen.findViewById(R.id.login_bound_sure).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return login.outcome != null;
                }
            });
            // The server must record both the confirmation and the USER it came from.
            assertEquals("confirmed", login.outcome);
            assertEquals(USER, login.username);
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
