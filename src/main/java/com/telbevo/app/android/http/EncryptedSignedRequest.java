package com.telbevo.app.android.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.volley.error.DecryptError;
import com.telbevo.app.android.volley.error.ServerError;
import com.telbevo.app.android.volley.error.SignError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密签名请求
 * A form POST to the app's server. Every request draws its own 16-character AES key.
 * <ul>
 * <li>encrypt: the parameters go as one field "data", their JSON RSA-encrypted under the server's
 * public key (CryptoUtils.encryptParams); otherwise each parameter is its own field.</li>
 * <li>encrypt or sign: field "key" is the request's key, RSA-encrypted the same way
 * (CryptoUtils.encryptString).</li>
 * <li>sign: field "sign" is the HMAC-SHA256 (lowercase hex), under the request's key, of every
 * other field sent, as name=value pairs sorted by name and joined with "&amp;".</li>
 * </ul>
 * A request that sent its key gets the reply as {"data": AES/Base64 of the reply JSON under that
 * key, "sign": HMAC-SHA256 of data under that key}; the listener gets the opened JSON and the
 * key. A request without a key (no flag set) gets the reply JSON as it is, and a null key.
 * HTTP 403 (the server refused the signature) is a SignError, any other HTTP error a
 * ServerError.
 */
public class EncryptedSignedRequest extends Request<JSONObject> {

    /**
     * 62 ASCII chars: a 16-char key is always 16 UTF-8 bytes, the size of an AES-128 key.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom random = new SecureRandom();

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;
    private final String requestKey;
    private boolean encrypt;
    private boolean sign;
    /**
     * Default 10 s.
     */
    private int timeout = 10 * 1000;

    public EncryptedSignedRequest(String url, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // Never null, so getBody can always iterate over the parameters.
        this.params = params != null ? params : new HashMap<String, String>();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < KEY_LENGTH; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        this.requestKey = key.toString();
    }

    /**
     * @param encrypt send the parameters RSA-encrypted instead of in the clear
     * @param sign    sign what is sent (and have the reply encrypted and signed)
     */
    public void encryptParams(boolean encrypt, boolean sign) {
        this.encrypt = encrypt;
        this.sign = sign;
    }

    /**
     * Connect and read timeout, in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int getTimeoutMs() {
        return timeout;
    }

    private boolean usesKey() {
        return encrypt || sign;
    }

    @Override
    public byte[] getBody() throws VolleyError {
        // A TreeMap keeps fields sorted by name, which gives both the body order and the order the
        // signature is computed over.
        Map<String, String> fields = new TreeMap<String, String>();
        if (encrypt) {
            fields.put("data", CryptoUtils.encryptParams(params, BaseApplication.getAppContext()));
        } else {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values go as "", which keeps URLEncoder.encode from being handed null.
                fields.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
            }
        }
        if (usesKey()) {
            // Added before the signature, so "key" is covered by it.
            fields.put("key", CryptoUtils.encryptString(requestKey, BaseApplication.getAppContext()));
        }
        if (sign) {
            // Computed over raw values, not URL-encoded ones, and before "sign" itself is added,
            // so "sign" is excluded. For example, the fields key=K and x=1 are signed as
            // "key=K&x=1".
            fields.put("sign", hmac(canonical(fields), requestKey));
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // URLEncoder writes spaces as '+'.
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new VolleyError(e);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Checked before the general range so that 403 maps to SignError, not ServerError.
        if (response.statusCode == 403) {
            return Response.error(new SignError(response));
        }
        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new ServerError(response));
        }
        try {
            return parseReply(new JSONObject(new String(response.data, "UTF-8")));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Opens the reply: checks its signature and decrypts its "data" under the request's key.
     */
    protected Response<JSONObject> parseReply(JSONObject reply) throws JSONException {
        // Without a key the reply is passed on unchecked.
        if (!usesKey()) {
            return Response.success(reply);
        }
        // A missing "data" is signed as "". A missing "sign" reads as "", which never equals a
        // 64-char hex digest.
        String data = reply.optString("data", "");
        if (!hmac(data, requestKey).equals(reply.optString("sign"))) {
            return Response.error(new SignError("reply signature does not match"));
        }
        // null means the data did not decrypt under this request's key.
        String plain = AesUtils.decryptFromBase64(data, requestKey);
        if (plain == null) {
            return Response.error(new DecryptError("reply does not open with the request key"));
        }
        // Plain text that is not JSON throws JSONException, which parseNetworkResponse turns into
        // a ParseError.
        return Response.success(new JSONObject(plain));
    }

    /**
     * HMAC-SHA256 of the text under the request's key.
     */
    protected String signature(String text) {
        return hmac(text, requestKey);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener gets the key only when it was sent to the server.
        listener.onResponse(response, usesKey() ? requestKey : null);
    }

    private static String canonical(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sortedFields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values are neither encoded nor escaped here, so an '&' or '=' inside a value is
            // signed as it stands.
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        return text.toString();
    }

    /**
     * Returns 64 lowercase hex chars, 2 per byte of the 32-byte digest.
     */
    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
