// Stand-in for the app's Volley fork (a replacement for com.android.volley): the root of all request errors.
package com.android.volley;

public class VolleyError extends Exception {

    /**
     * The server's reply when there was one (an HTTP status the request refused), else null.
     */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super(response == null ? null : "HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
