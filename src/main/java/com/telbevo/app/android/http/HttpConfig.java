package com.telbevo.app.android.http;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * 网络连接配置
 */
public class HttpConfig {

    /**
     * Keeps the cookies servers set, process-wide, so that a session cookie goes back with later
     * requests (HttpURLConnection, so the request queue's requests too). Calling it again changes
     * nothing.
     */
    public static synchronized void initialize() {
        // Only installs a manager when none is set, so a cookie handler installed earlier is kept
        // rather than replaced.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
