package com.telbevo.app.android.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 网络连接配置
 * What the app's own connections (HttpUploader) share with the request queue.
 */
public class HttpConfig {

    /**
     * Keeps the cookies servers set, process-wide, so that a session cookie goes back with later
     * requests (HttpURLConnection, so the request queue's requests too). Calling it again changes
     * nothing.
     */
    public static synchronized void initialize() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Opens a connection to the url. When the stand-in server setting is present (system property
     * telbevo.server, else environment variable TELBEVO_SERVER, e.g. http://127.0.0.1:8080), a
     * url on any other host goes through that server as an HTTP proxy, as plain HTTP, the same way
     * the request queue sends (com.android.volley.toolbox.BasicNetwork).
     */
    static HttpURLConnection openConnection(String url) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("telbevo.server");
        if (server == null) {
            server = System.getenv("TELBEVO_SERVER");
        }
        if (server == null || server.length() == 0) {
            return (HttpURLConnection) target.openConnection();
        }
        URL standIn = new URL(server);
        int port = standIn.getPort() != -1 ? standIn.getPort() : standIn.getDefaultPort();
        int targetPort = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
        if (target.getHost().equalsIgnoreCase(standIn.getHost()) && targetPort == port) {
            return (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(standIn.getHost(), port));
        URL plain = new URL("http", target.getHost(), target.getPort(), target.getFile());
        return (HttpURLConnection) plain.openConnection(proxy);
    }
}
