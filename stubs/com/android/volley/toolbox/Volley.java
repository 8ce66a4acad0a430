// Stand-in for the app's Volley fork (a replacement for com.android.volley): makes the request queue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * A queue that sends over HttpURLConnection; the context is not needed by this replacement.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new BasicNetwork());
    }
}
