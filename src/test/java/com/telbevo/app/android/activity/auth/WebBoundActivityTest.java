package com.telbevo.app.android.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.Response;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;
import com.telbevo.server.WebLoginEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebBoundActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void confirmingAWebLoginFromItsLinkAnswersTheServer() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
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
            preferences.setData1(publicKey());

            // A page offers a web login; the phone opens its link.
            final WebLoginEndpoints.WebLogin login = server.webLogins().create("mail-1", "Mail", "login", 1);
            Robolectric.buildActivity(WebAuthActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(login.link))).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
                }
            });
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebBoundActivity.class.getName(), next.getComponent().getClassName());
            WebBoundActivity screen = Robolectric.buildActivity(WebBoundActivity.class, next).setup().get();
            assertEquals("Mail", ((TextView) screen.findViewById(R.id.login_bound_webname)).getText().toString());

            // The user confirms.
            screen.findViewById(R.id.login_bound_sure).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return login.outcome != null;
                }
            });
            assertEquals("confirmed", login.outcome);
            assertEquals(USER, login.username);
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }

    private static String publicKey() throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        EncryptedSignedRequest request = new EncryptedSignedRequest(BaseApplication.getUrls().getGetpubkey(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String key) {
                        reply[0] = response;
                    }
                }, null, null);
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(request);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0].getString("pubkey");
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("no answer", done.call());
    }
}
