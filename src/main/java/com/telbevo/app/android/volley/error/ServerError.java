package com.telbevo.app.android.volley.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * The server answered with an HTTP error status (other than a refused signature).
 */
public class ServerError extends VolleyError {

    /**
     * Keeps the response, so callers can read its status code and body.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
