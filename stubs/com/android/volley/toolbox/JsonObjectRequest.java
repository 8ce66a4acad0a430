// Stand-in for the app's Volley fork (a replacement for com.android.volley): GET a JSON object.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class JsonObjectRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;

    /**
     * A GET of the url; the listener gets the reply as a JSON object and no key.
     */
    public JsonObjectRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new VolleyError(response));
        }
        try {
            return Response.success(new JSONObject(new String(response.data, "UTF-8")));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response, null);
    }
}
