// Stand-in for the app's Volley fork (a replacement for com.android.volley): what carries a request over the wire.
package com.android.volley;

public interface Network {

    /**
     * Sends the request and returns the reply, whatever its HTTP status; called on a worker
     * thread.
     *
     * @throws VolleyError when no reply came
     */
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
