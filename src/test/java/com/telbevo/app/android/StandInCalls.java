package com.telbevo.app.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: waiting for answers from the stand-in backend, and requests sent
 * the way the app sends them.
 */
public class StandInCalls {

    /** Runs the main looper, its clock going on, until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is on wall-clock time, apart from the looper's fake clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Moves the looper clock 50 ms so delayed posts run; the sleep gives the network
            // threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Fails the test if the time ran out.
        assertTrue("no answer", condition.call());
    }

    /** Runs what is due on the main looper, its clock standing, until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Runs only tasks already due; delayed ones keep waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", condition.call());
    }

    /** Sends the params encrypted and signed (none: a plain request) and waits for the reply. */
    public static JSONObject send(String url, Map<String, String> params) throws Exception {
        // The reply is held in an array so the anonymous listener can set it.
        final JSONObject[] reply = new JSONObject[1];
        EncryptedSignedRequest request = new EncryptedSignedRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String key) {
                reply[0] = response;
            }
        }, null, params);
        if (params != null) {
            request.encryptParams(true, true);
        }
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(request);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** The server's public key, as LoginActivity fetches it. */
    public static String pubkey() throws Exception {
        // With no params the key is fetched with a plain request.
        return send(BaseApplication.getUrls().getGetpubkey(), null).getString("pubkey");
    }
}
