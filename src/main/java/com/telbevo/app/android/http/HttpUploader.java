/*
 * Builds a multipart/form-data body in memory, then sends it in one blocking POST and returns the
 * reply as text. Both public upload methods lead to post. It writes each PostParams field as its
 * own part, in insertion order, then the file part, then the closing delimiter, all as UTF-8
 * through write. Because the whole body is buffered first, its exact length is known and the
 * connection can send it with a fixed length. Any IOException from post becomes an empty string
 * and an optional handler message in upload.
 */
package com.telbevo.app.android.http;

import android.os.Handler;

import com.android.volley.toolbox.BasicNetwork;
import com.telbevo.app.android.bean.FormFile;
import com.telbevo.app.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 文件上传
 * A blocking multipart/form-data POST (call it off the main thread): the text fields, then the
 * file. The fields go as they are, neither encrypted nor signed.
 */
public class HttpUploader {

    /**
     * What the handler given to upload receives when the upload fails.
     */
    public static final int MSG_UPLOAD_FAILED = 100;

    /**
     * Used for both the connect timeout and the read timeout, so each phase may wait up to 30
     * seconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * @return the reply's text, or "" when the upload failed (no connection, an HTTP error); the
     * handler, if any, then gets message 100
     */
    public static String upload(String url, PostParams params, FormFile file, Handler handler) {
        try {
            return post(url, params, file);
        } catch (IOException e) {
            Logger.error("upload failed: " + e);
            if (handler != null) {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
            return "";
        }
    }

    /**
     * Sends no text fields and has no handler, so only the file part and the closing delimiter go
     * out, and a failure is seen only as the empty string.
     */
    public static String upload(String url, FormFile file) {
        return upload(url, null, file, null);
    }

    private static String post(String url, PostParams params, FormFile file) throws IOException {
        // The hex suffix from System.nanoTime varies the boundary between uploads. The same string
        // must appear in the Content-Type header set below, or the server cannot split the parts.
        String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> field : params.fields.entrySet()) {
                // Each part is the delimiter line, its header, a blank line, then the value and
                // CRLF. A field a with value 1 becomes --boundary, Content-Disposition: form-data;
                // name="a", an empty line, then 1.
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + field.getValue() + "\r\n");
            }
        }
        if (file != null) {
            write(body, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.name + "\"; filename=\""
                    + file.fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            // The file bytes go in unchanged. The CRLF written after them ends the part before the
            // closing delimiter.
            body.write(file.data);
            write(body, "\r\n");
        }
        // The trailing -- marks the closing delimiter. It is written even when there are no params
        // and no file.
        write(body, "--" + boundary + "--\r\n");

        HttpURLConnection connection = BasicNetwork.openConnection(url);
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The byte count comes from the finished buffer, so Content-Length is exact. The bytes
            // written below must match it.
            connection.setFixedLengthStreamingMode(body.size());
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
            // Reading the status completes the exchange. Anything outside 200 to 299 becomes an
            // IOException, so upload reports it as a failure.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            // The reply is decoded as UTF-8, whatever charset the server declares.
            return reply.toString("UTF-8");
        } finally {
            // Runs on every path, including the IOException thrown for a non-2xx status.
            connection.disconnect();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
