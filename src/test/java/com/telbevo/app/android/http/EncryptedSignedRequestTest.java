/*
 * Sends the app's request classes to a StandInServer through the RequestManager queue, in the
 * forms the login screens use, and checks both the replies and what the server saw. setUp starts
 * the server and fetches its public key with an EncryptedSignedRequest that is neither signed nor
 * encrypted. It stores the key with setData1 so that later requests can encrypt. Each test builds
 * one request, calls encryptParams to choose encryption and signing, and hands it to send, which
 * waits for an Outcome to record the reply or the error. The cases are a full SMS login, a wrong
 * code, a body changed after signing, a failing endpoint and a PasswordPostRequest to a vault
 * address.
 */
package com.telbevo.app.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.volley.error.ServerError;
import com.telbevo.app.android.volley.error.SignError;
import com.telbevo.server.Accounts;
import com.telbevo.server.Call;
import com.telbevo.server.Endpoint;
import com.telbevo.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's request classes against the stand-in server, the way the login screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedSignedRequestTest {

    private static final String USER = "+8613800000000";

    private StandInServer server;
    private Context context;

    /**
     * What reached a listener: the reply and key, or the error.
     */
    private static class Outcome implements Response.Listener<JSONObject>, Response.ErrorListener {
        /**
         * The reply, the key passed with it and any error are kept; either callback sets done,
         * which is what send waits for.
         */
        JSONObject response;
        String key;
        VolleyError error;
        boolean done;

        @Override
        public void onResponse(JSONObject response, String key) {
            this.response = response;
            // key is the one the request used, which the test needs to open encrypted results; it
            // stays null for a request sent without encryption.
            this.key = key;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        context = RuntimeEnvironment.getApplication();

        // As LoginActivity: a local seed (preferences are stored under it), then the public key,
        // unsigned, kept as the server's key.
        if ("".equals(AppPreferences.getInstance().getSeed1())) {
            AppPreferences.getInstance().setSeed1(
                    TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        }
        Outcome pubkey = new Outcome();
        EncryptedSignedRequest request = new EncryptedSignedRequest(
                BaseApplication.getUrls().getGetpubkey(), pubkey, pubkey, null);
        // Caching is off, so the key comes from this test's server and not from a reply cached for
        // an earlier one.
        request.setShouldCache(false);
        send(request, pubkey);
        // A null key confirms that this request went out unencrypted.
        assertNull(pubkey.key);
        AppPreferences.getInstance().setData1(pubkey.response.getString("pubkey"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
    }

    @Test
    public void smsLoginIsReadByTheServerAndItsReplyOpenedWithTheRequestKey() throws Exception {
        // As SendCodeActivity.checkUserAndSendCode: signed, not encrypted.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", USER);
        map.put("sceret", AppConstants.secretKey);
        Outcome sent = new Outcome();
        EncryptedSignedRequest sendCode = new EncryptedSignedRequest(
                BaseApplication.getUrls().getLogin_Mobile(), sent, sent, map);
        // encryptParams(false, true) signs the parameters without encrypting them.
        sendCode.encryptParams(false, true);
        // The 20 * 1000 = 20000 ms timeout matches the 20000 ms deadline in send.
        sendCode.setTimeout(20 * 1000);
        send(sendCode, sent);
        assertEquals("0", sent.response.getString("flag"));
        String code = server.smsCode(USER);
        // The code the server stored must appear as the six characters at indexes 9 to 14 of the
        // last SMS sent to the user.
        assertEquals(code, server.lastSms(USER).substring(9, 15));

        // As SendCodeActivity.login: encrypted and signed.
        Outcome login = new Outcome();
        EncryptedSignedRequest request = new EncryptedSignedRequest(
                BaseApplication.getUrls().getLogin_First(), login, login, loginParams(code));
        request.encryptParams(true, true);
        send(request, login);

        assertNull(login.error);
        // An encrypted request reports a 16-character key, the same key the reply is opened with.
        assertEquals(16, login.key.length());
        assertEquals("0", login.response.getString("flag"));
        assertEquals("NO", login.response.getString("gesture"));
        String token = login.response.getString("token");
        // The server must hold a session for the returned token, under the device name sent as
        // name in loginParams, and the SMS code must be used up.
        Accounts.Session session = server.accounts().session(token, USER);
        assertNotNull(session);
        assertEquals("Pixel phone", session.device.get("name"));
        assertNull(server.smsCode(USER));
    }

    @Test
    public void aWrongCodeGetsTheServersErrorCode() throws Exception {
        Outcome login = new Outcome();
        EncryptedSignedRequest request = new EncryptedSignedRequest(
                BaseApplication.getUrls().getLogin_First(), login, login, loginParams("000000"));
        request.encryptParams(true, true);
        send(request, login);

        // A wrong code gets flag "1" and the server's ERR_CODE. The app's ErrorMessages table maps
        // that code to the errorcode3 string, and no user is created.
        assertEquals("1", login.response.getString("flag"));
        assertEquals(StandInServer.ERR_CODE, login.response.getString("error_code"));
        assertEquals(context.getString(R.string.errorcode3),
                ErrorMessages.errorMessages.get(login.response.getString("error_code")));
        assertNull(server.accounts().user(USER));
    }

    @Test
    public void aBrokenSignatureIsRefused() throws Exception {
        server.accounts().addUser(USER);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", USER);
        map.put("sceret", AppConstants.secretKey);
        Outcome outcome = new Outcome();
        EncryptedSignedRequest request = new EncryptedSignedRequest(
                BaseApplication.getUrls().getGet_Biology(), outcome, outcome, map) {
            @Override
            public byte[] getBody() throws VolleyError {
                // The same request with one field changed after signing.
                String body = new String(super.getBody());
                // %2B is the URL-encoded plus sign, so this turns 86 into 87 in the user name
                // after the signature was computed over the original.
                return body.replace("username=%2B86", "username=%2B87").getBytes();
            }
        };
        request.encryptParams(false, true);
        send(request, outcome);

        // The error is passed as the failure message so that a wrong type shows what actually came
        // back; the server's 403 must arrive as a SignError.
        assertTrue(String.valueOf(outcome.error), outcome.error instanceof SignError);
        assertEquals(403, outcome.error.networkResponse.statusCode);
        // ErrorToaster must show the sign_error string for this error.
        ErrorToaster.showError(outcome.error);
        assertEquals(context.getString(R.string.sign_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerFailureIsAServerError() throws Exception {
        // Status_URL is routed to an endpoint that throws, so the server answers 500, which must
        // reach the listener as a ServerError.
        server.route("Status_URL", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                throw new IllegalStateException("down");
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", "t");
        map.put("username", USER);
        map.put("status", "1");
        map.put("sceret", AppConstants.secretKey);
        Outcome outcome = new Outcome();
        EncryptedSignedRequest request = new EncryptedSignedRequest(
                BaseApplication.getUrls().getStatus_URL(), outcome, outcome, map);
        request.encryptParams(true, true);
        send(request, outcome);

        assertTrue(String.valueOf(outcome.error), outcome.error instanceof ServerError);
        assertEquals(500, outcome.error.networkResponse.statusCode);
    }

    @Test
    public void aVaultAddressReachesTheStandInAndItsResultOpensWithTheKey() throws Exception {
        // The endpoint answers err 200 with a result map naming the user; on the phone side that
        // result must open with the request's key.
        server.vaultRoute("/mobile/v1/user/bind", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("nickname", "nick of " + call.param("username"));
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("err", 200);
                reply.put("result", result);
                return reply;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", USER);
        Outcome outcome = new Outcome();
        PasswordPostRequest request = new PasswordPostRequest(
                "https://vault.service.example/mobile/v1/user/bind", outcome, outcome, params);
        send(request, outcome);

        PasswordResultBean resultBean = JsonParser.fromJson(outcome.response.toString(), PasswordResultBean.class);
        assertEquals(200, resultBean.getErr());
        // The result field is Base64 text that AES with the request's key turns back into JSON.
        String result = AesUtils.decryptFromBase64(resultBean.getResult(), outcome.key);
        assertEquals("nick of " + USER, new JSONObject(result).getString("nickname"));
    }

    /**
     * These are the parameters of a first login: telcode carries the SMS code, and name becomes
     * the session's device name that the first test checks.
     */
    private static Map<String, String> loginParams(String telcode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", USER);
        map.put("sceret", AppConstants.secretKey);
        map.put("telcode", telcode);
        map.put("nickname", "owner");
        map.put("name", "Pixel phone");
        map.put("version", "35");
        map.put("type", "phone");
        map.put("international", "Android");
        map.put("pubkey", "device-key");
        map.put("push_id", "123456");
        return map;
    }

    /**
     * Adds the request to the app's queue, then idles the main looper every 10 ms so delivered
     * callbacks run. It waits at most 20 seconds; a request with no answer by then fails with "no
     * answer".
     */
    private void send(Request<?> request, Outcome outcome) throws InterruptedException {
        RequestManager.getInstance(context).getRequestQueue().add(request);
        long end = System.currentTimeMillis() + 20000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", outcome.done);
    }
}
