package com.telbevo.app.android.volley.error;

import com.android.volley.VolleyError;

/**
 * The reply came, but its encrypted part would not open with the request's key.
 */
public class DecryptError extends VolleyError {

    /**
     * This is built from a message only, so networkResponse stays null.
     */
    public DecryptError(String message) {
        super(message);
    }
}
