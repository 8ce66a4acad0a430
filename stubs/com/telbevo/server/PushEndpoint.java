// Stand-in for the app's push server (which cannot be had): the socket SocketNotificationService keeps open to push.example port 19583, here on this machine's loopback.
package com.telbevo.server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push channel of socket.SocketNotificationService, which connects to push.example, port
 * {@link #PORT} (the JVM's hosts file, jdk.net.hosts.file, resolves that name to 127.0.0.1).
 * StandInServer starts it with itself on that fixed port; a busy port makes the start fail.
 * <p>
 * The app first sends its registration, one line of JSON ended by CRLF: version, key (the
 * connection's start time in ms), push_id and hash = md5(md5(push_id) + key), lowercase hex. A
 * registration that does not read or whose hash is wrong closes the connection; empty lines are
 * the app's heartbeat. When the backend makes a login request for a user ({@link AuthEndpoints}
 * request), each connection registered with the push id of one of the user's sessions (set by
 * Login_First or Set_PushID) gets one message, {"type": 1, "hash": ...}, its hash
 * md5(md5(push_id + key) + n) for the connection's n-th message, as SocketReadThread checks it;
 * the app then fetches the waiting requests with Pushs.
 */
public final class PushEndpoint {

    /**
     * The port the app connects to.
     */
    public static final int PORT = 19583;

    /**
     * One registered connection.
     */
    private static final class Connection {
        final Socket socket;
        final String pushId;
        final String key;
        int sent;

        Connection(Socket socket, String pushId, String key) {
            this.socket = socket;
            this.pushId = pushId;
            this.key = key;
        }
    }

    private final StandInServer server;
    private final List<Connection> connections = new ArrayList<Connection>();
    private ServerSocket listener;

    PushEndpoint(StandInServer server) {
        this.server = server;
    }

    synchronized void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        try {
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        } catch (IOException e) {
            socket.close();
            throw new IOException("the push port " + PORT + " is busy: " + e.getMessage(), e);
        }
        listener = socket;
        daemon("stand-in-push", new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket accepted = socket.accept();
                        daemon("stand-in-push-connection", new Runnable() {
                            @Override
                            public void run() {
                                serve(accepted);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Closed by stop.
                }
            }
        });
        server.log("push channel listening at " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT);
    }

    synchronized void stop() {
        if (listener != null) {
            close(listener);
            listener = null;
        }
        for (Connection connection : connections) {
            close(connection.socket);
        }
        connections.clear();
    }

    /**
     * Whether a connection has registered with this push id.
     */
    public synchronized boolean registered(String pushId) {
        for (Connection connection : connections) {
            if (connection.pushId.equals(pushId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A login request waits for the user: tells each connection registered with the push id of
     * one of the user's sessions.
     */
    void loginRequested(String username) {
        List<String> pushIds = new ArrayList<String>();
        for (Accounts.Session session : server.accounts().sessions(username)) {
            synchronized (session) {
                String pushId = session.device.get("push_id");
                if (pushId != null && pushId.length() > 0) {
                    pushIds.add(pushId);
                }
            }
        }
        synchronized (this) {
            for (Connection connection : new ArrayList<Connection>(connections)) {
                if (pushIds.contains(connection.pushId)) {
                    send(connection);
                }
            }
        }
    }

    private void send(Connection connection) {
        connection.sent++;
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("type", 1);
        message.put("hash", md5(md5(connection.pushId + connection.key) + connection.sent));
        try {
            OutputStream out = connection.socket.getOutputStream();
            out.write((Json.write(message) + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            server.log("push to " + connection.pushId + ": " + Json.write(message));
        } catch (IOException e) {
            server.log("push to " + connection.pushId + " failed: " + e);
            connections.remove(connection);
            close(connection.socket);
        }
    }

    /**
     * Reads the registration, then the heartbeats, until the app or stop closes the connection.
     */
    private void serve(Socket socket) {
        Connection connection = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0 || connection != null) {
                    continue;
                }
                Map<String, Object> registration = Json.parseObject(line.trim());
                String pushId = String.valueOf(registration.get("push_id"));
                String key = String.valueOf(registration.get("key"));
                if (!md5(md5(pushId) + key).equalsIgnoreCase(String.valueOf(registration.get("hash")))) {
                    server.log("push registration refused (bad hash): " + line);
                    break;
                }
                connection = new Connection(socket, pushId, key);
                synchronized (this) {
                    if (listener == null) {
                        break;
                    }
                    connections.add(connection);
                }
                server.log("push registration of " + pushId);
            }
        } catch (IOException | IllegalArgumentException e) {
            server.log("push connection ended: " + e);
        } finally {
            synchronized (this) {
                connections.remove(connection);
            }
            close(socket);
        }
    }

    private static void daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private static String md5(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes("utf-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
