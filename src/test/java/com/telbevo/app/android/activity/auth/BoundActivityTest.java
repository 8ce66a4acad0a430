/*
 * Robolectric test that a login request pushed from the StandInServer, shown on BoundActivity and
 * agreed to, is recorded by the server as agreed. It logs the user in, gives Robolectric's
 * networks type names, and then fetches the public key and the pending pushes through the app's
 * own URLs. It then builds BoundActivity from an intent carrying the parsed push, clicks commit,
 * and polls the request's outcome. The server address and the cached URLs are reset in the finally
 * block whether or not the test passes.
 */
package com.telbevo.app.android.activity.auth;

import static com.telbevo.app.android.StandInCalls.send;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.PushBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.AuthEndpoints;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BoundActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void agreeingToAPushedLoginRequestAnswersTheServer() throws Exception {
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
            // Any network whose type is not Wi-Fi is labelled MOBILE.
            for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
                ReflectionHelpers.setField(info, "mTypeName",
                        info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
            // The public key is requested from the getpubkey URL with a null parameter map and its
            // pubkey field is stored as data1.
            preferences.setData1(send(BaseApplication.getUrls().getGetpubkey(), null).getString("pubkey"));

            // A site asks to log the user in; MainActivity.requestPush fetches it and opens the
            // confirmation with these extras.
            final AuthEndpoints.Request asked = server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
            // The push request carries the session token, the user, AppConstants.secretKey under
            // the key sceret, and a language, and its JSON reply is parsed into PushBean.
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", preferences.getData4());
            map.put("username", USER);
            map.put("sceret", AppConstants.secretKey);
            map.put("language", "en");
            PushBean pushBean = JsonParser.fromJson(
                    send(BaseApplication.getUrls().getPushs(), map).toString(), PushBean.class);
            Context app = RuntimeEnvironment.getApplication();
            // The extras give the source as socket, the parsed PushBean, and the event, title and
            // button strings taken from resources.
            Intent intent = new Intent(app, BoundActivity.class)
                    .putExtra("from", "socket")
                    .putExtra("pushbean", pushBean)
                    .putExtra("event", app.getString(R.string.authoriza))
                    .putExtra("title", app.getString(R.string.one_comfrim))
                    .putExtra("button_text", app.getString(R.string.event_login));
            BoundActivity screen = Robolectric.buildActivity(BoundActivity.class, intent).setup().get();
            // Mail and the user name come from the request created on the server and reach the
            // screen through PushBean.
            assertEquals("Mail", ((TextView) screen.findViewById(R.id.tv_app_name)).getText().toString());
            assertEquals(USER, ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());

            // The user agrees.
            screen.findViewById(R.id.btn_commit).performClick();
            // The answer is sent asynchronously, and asked.outcome stays null until the server
            // records it, so the test polls for that.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return asked.outcome != null;
                }
            });
            assertEquals("agreed", asked.outcome);
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
