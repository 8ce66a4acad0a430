package com.telbevo.app.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.Response;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;
import com.telbevo.server.Vaults;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NickNameModifyActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void savingANewNicknameStoresItOnTheServerAndInTheLocalRecord() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // Logged in, with the vault user bound and the local record made, as login leaves it.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            server.accounts().addUser(USER);
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            preferences.setData1(pubkey());
            final Vaults.User vaultUser = server.vaults().bind(USER);
            BaseApplication.setUserId(vaultUser.userId);
            final TelbevoDao dao = new TelbevoDao();
            dao.insertRecord(USER, "", "", "[]");

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NickNameModifyActivity.class)
                    .putExtra("nickname", "old");
            NickNameModifyActivity screen = Robolectric.buildActivity(NickNameModifyActivity.class, intent).setup().get();
            ((EditText) screen.findViewById(R.id.et_nickname)).setText("Alice");
            screen.findViewById(R.id.activity_title_right).performClick();

            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Alice".equals(dao.getNickname(USER));
                }
            });
            assertEquals("Alice", vaultUser.nickname);
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }

    private static String pubkey() throws Exception {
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
