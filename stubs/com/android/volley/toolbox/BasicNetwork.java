// Stand-in for the app's Volley fork (a replacement for com.android.volley): HTTP over HttpURLConnection.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a request and reads its reply, whatever the status.
 * <p>
 * The stand-in setting: when the system property {@code telbevo.server} (else the environment
 * variable {@code TELBEVO_SERVER}) names a server, e.g. {@code http://127.0.0.1:8080}, a request
 * for any other host goes through that server as an HTTP proxy, as plain HTTP (the request line
 * then carries the full address, and the server routes it by its path). Without the setting every
 * request goes straight to its own host.
 */
public class BasicNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            byte[] body = request.getBody();
            connection = openConnection(request.getUrl());
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(request.shouldCache());
            connection.setInstanceFollowRedirects(true);
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(statusCode, readAll(in), headers(connection));
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Also used by the app's HttpUploader, so that uploads take the same way as the queue.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> headers(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
            }
        }
        return headers;
    }
}
