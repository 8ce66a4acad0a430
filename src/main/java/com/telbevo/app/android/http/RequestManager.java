package com.telbevo.app.android.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求队列管理
 * One request queue for the whole process.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context, so a queue kept for the whole process does not hold an
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot build two queues; the context passed on later calls is
     * ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Cancels the pending requests tagged with this tag; their listeners are not called.
     */
    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
