// Stand-in for the app's Volley fork (a replacement for com.android.volley): a raw HTTP reply.
package com.android.volley;

import java.util.Map;

public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    /**
     * Header names in lower case.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
