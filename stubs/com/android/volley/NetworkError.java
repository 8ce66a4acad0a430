// Stand-in for the app's Volley fork (a replacement for com.android.volley): no reply came (no connection, timeout, I/O failure).
package com.android.volley;

public class NetworkError extends VolleyError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
