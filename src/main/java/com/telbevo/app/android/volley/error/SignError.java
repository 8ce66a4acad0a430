package com.telbevo.app.android.volley.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A signature did not match: the server refused the request's (HTTP 403), or the reply's own
 * signature was wrong.
 */
public class SignError extends VolleyError {

    /**
     * Used for the refused request (HTTP 403), with the server's response.
     */
    public SignError(NetworkResponse response) {
        super(response);
    }

    /**
     * Used when the reply's own signature is wrong. It carries only a message.
     */
    public SignError(String message) {
        super(message);
    }
}
