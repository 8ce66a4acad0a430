package com.telbevo.app.android.http;

import com.android.volley.Response;
import com.telbevo.app.android.volley.error.SignError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 密码箱请求
 * Sent like an EncryptedSignedRequest with both flags on. The vault's reply is not wrapped:
 * it is {"err": 200 or an error code, "result": the payload, AES/Base64 under the request's key,
 * "sign": HMAC-SHA256 of result under that key}. The listener gets that JSON as it is, after the
 * signature check, and opens result itself with the key it is handed (PasswordResultBean).
 */
public class PasswordPostRequest extends EncryptedSignedRequest {

    public PasswordPostRequest(String url, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, Map<String, String> params) {
        super(url, listener, errorListener, params);
        encryptParams(true, true);
    }

    @Override
    protected Response<JSONObject> parseReply(JSONObject reply) throws JSONException {
        String result = reply.optString("result", "");
        // A missing or empty result is not checked and passes through; a non-empty one must carry
        // the HMAC of its exact text.
        if (result.length() > 0 && !signature(result).equals(reply.optString("sign"))) {
            // The success listener is then not called; the error listener receives the SignError.
            return Response.error(new SignError("reply signature does not match"));
        }
        return Response.success(reply);
    }
}
