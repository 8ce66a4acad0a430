// Stand-in for the app's backend (which cannot be had): a small HTTP server on this machine that speaks the app's request protocol and answers from state it keeps in memory.
package com.telbevo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's backend, stood in for on a loopback port.
 * <p>
 * Addresses: the app's API addresses are {@code <server>/<UrlsBean field>} (the native
 * getUrlsBean builds them from the setting telbevo.server), so an API endpoint is found by the last
 * segment of the path. The vault's literal addresses (https://vault.../mobile/v1/...) reach this
 * server too, through it as an HTTP proxy (the app's request queue does that when the setting is
 * present); they are found by their whole path. A request line in absolute form
 * ("POST http://host/path HTTP/1.1") is read by its path.
 * <p>
 * The protocol (http.EncryptedSignedRequest in the app): a form POST may carry "key" (the
 * request's AES key, RSA-encrypted under this server's public key, which Getpubkey serves),
 * "data" (the parameters' JSON, RSA-encrypted the same way) and "sign" (HMAC-SHA256 under the
 * request's key of all the other fields, name=value sorted by name and joined with "&amp;"). Every
 * form POST but Getpubkey must be signed: an unsigned or wrongly signed one is refused with HTTP
 * 403. A key or data that will not decrypt is HTTP 400. A reply to a request that sent a key is
 * {"data": AES/CBC/Base64 of the reply JSON under that key, "sign": HMAC-SHA256 of data}; a vault
 * reply is {"err": ..., "result": the payload encrypted the same way, "sign": HMAC of result}.
 * Multipart uploads and GETs come as they are.
 * <p>
 * An endpoint that refuses a request in the app's terms answers {"flag": "1", "error_code": ...}
 * (the codes below). A code "sent" by SMS is written to the log and kept: {@link #lastSms},
 * {@link #smsCode}. {@link #receiveUpstreamSms} plays an SMS the phone sends to the server.
 */
public class StandInServer {

    /**
     * The value the app sends as "sceret" (AppConstants.secretKey).
     */
    public static final String DEFAULT_SECRET = "YOUR_SECRET_KEY";

    /** The app's secret ("sceret") is wrong. */
    public static final String ERR_SECRET = "1";
    /** A parameter the endpoint needs is missing. */
    public static final String ERR_MISSING = "2";
    /** The SMS code is wrong, used or expired. */
    public static final String ERR_CODE = "3";
    /** There is no such account. */
    public static final String ERR_NO_USER = "4";
    /** The account has no voiceprint, so it cannot log in without a code. */
    public static final String ERR_NO_VOICE = "5";
    /** The session is gone (logged out, or an unknown token): the app logs in again. */
    public static final String ERR_SESSION = "300025";

    private final String secret;
    private final ServerCrypto crypto = new ServerCrypto();
    private final Accounts accounts = new Accounts();
    private final Vaults vaults = new Vaults();
    private final Map<String, Endpoint> apiRoutes = new LinkedHashMap<String, Endpoint>();
    private final Map<String, Endpoint> vaultRoutes = new LinkedHashMap<String, Endpoint>();
    private final Map<String, Boolean> openRoutes = new LinkedHashMap<String, Boolean>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final AuthEndpoints auth = AuthEndpoints.register(this);
    private final Announcements announcements = Announcements.register(this);
    private final WebLoginEndpoints webLogins = WebLoginEndpoints.register(this);
    private final PushEndpoint push = new PushEndpoint(this);
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer() {
        this(DEFAULT_SECRET);
    }

    public StandInServer(String secret) {
        this.secret = secret;
        LoginEndpoints.register(this);
        VaultEndpoints.register(this);
        OtpEndpoints.register(this);
        LogEndpoints.register(this);
        SettingsEndpoints.register(this);
        ProfileEndpoints.register(this);
        GestureEndpoints.register(this);
        VerificationEndpoints.register(this);
        auth.push = push;
    }

    // region life cycle

    /**
     * Starts on a free loopback port, and the push channel on its fixed port
     * ({@link PushEndpoint#PORT}).
     */
    public StandInServer start() throws IOException {
        return start(0);
    }

    public synchronized StandInServer start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        log("listening at " + getUrl());
        try {
            push.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            push.stop();
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The value for the setting telbevo.server, e.g. http://127.0.0.1:8080.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // endregion

    // region what endpoints and tests use

    /**
     * An API endpoint, by its UrlsBean field name; it must be signed.
     */
    public synchronized void route(String name, Endpoint endpoint) {
        apiRoutes.put(name, endpoint);
    }

    /**
     * An API endpoint that may be called unsigned (the public key, before the app has it).
     */
    synchronized void openRoute(String name, Endpoint endpoint) {
        apiRoutes.put(name, endpoint);
        openRoutes.put(name, Boolean.TRUE);
    }

    /**
     * A vault endpoint, by its whole path, e.g. "/mobile/v1/user/bind".
     */
    public synchronized void vaultRoute(String path, Endpoint endpoint) {
        vaultRoutes.put(path, endpoint);
    }

    public Accounts accounts() {
        return accounts;
    }

    public Vaults vaults() {
        return vaults;
    }

    public AuthEndpoints auth() {
        return auth;
    }

    public WebLoginEndpoints webLogins() {
        return webLogins;
    }

    public PushEndpoint push() {
        return push;
    }

    /** The app's newest version and the notices, as a test or a person publishes them. */
    public Announcements announcements() {
        return announcements;
    }

    /**
     * A file this server hands out as it is to a GET at the path (an app download).
     */
    synchronized void serveFile(String path, byte[] content) {
        files.put(path, content);
    }

    ServerCrypto crypto() {
        return crypto;
    }

    /**
     * The last SMS "sent" to the phone (username form, e.g. "+8613800000000"), or null.
     */
    public String lastSms(String phone) {
        return accounts.lastSms(phone);
    }

    /**
     * The phone's current SMS code, or null.
     */
    public String smsCode(String phone) {
        return accounts.smsCode(phone);
    }

    /**
     * An SMS from the phone to the server's number, as SendCodeActivity writes it:
     * "username:code:imei-tail". Returns whether it had that form.
     */
    public boolean receiveUpstreamSms(String body) {
        boolean read = accounts.receiveUpstream(body);
        log("upstream SMS " + (read ? "received" : "not understood") + ": " + body);
        return read;
    }

    public static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("flag", "0");
        return reply;
    }

    public static Map<String, Object> fail(String errorCode) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("flag", "1");
        reply.put("error_code", errorCode);
        return reply;
    }

    /**
     * A refusal when "sceret" is not the app's secret or a required parameter is missing, else
     * null.
     */
    public Map<String, Object> checkSecret(Call call, String... required) {
        if (!secret.equals(call.param("sceret"))) {
            return fail(ERR_SECRET);
        }
        for (String name : required) {
            if (call.text(name).length() == 0) {
                return fail(ERR_MISSING);
            }
        }
        return null;
    }

    public void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    // endregion

    // region protocol

    /**
     * A request refused before it reaches an endpoint.
     */
    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] file;
        synchronized (this) {
            file = "GET".equals(method) ? files.get(path) : null;
        }
        if (file != null) {
            log("GET " + path + " -> " + file.length + " bytes");
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
            return;
        }
        int status;
        String reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Endpoint endpoint;
            boolean vault;
            boolean open;
            synchronized (this) {
                endpoint = vaultRoutes.get(path);
                vault = endpoint != null;
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (endpoint == null) {
                    endpoint = apiRoutes.get(name);
                }
                open = !vault && openRoutes.containsKey(name);
            }
            if (endpoint == null) {
                throw new Refused(404, "no endpoint at " + path);
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new TreeMap<String, String>();
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            readForm(exchange.getRequestURI().getRawQuery(), fields);
            boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
            if (multipart) {
                readMultipart(body, contentType, fields, files);
            } else if ("POST".equals(method)) {
                readForm(new String(body, StandardCharsets.UTF_8), fields);
            }

            String key = null;
            if (fields.containsKey("key")) {
                key = decrypt(fields.get("key"), "key");
                if (key.getBytes(StandardCharsets.UTF_8).length != 16) {
                    throw new Refused(400, "the request key is not 16 bytes");
                }
            }
            String sign = fields.remove("sign");
            boolean mustSign = "POST".equals(method) && !multipart && !open;
            if (sign != null || mustSign) {
                if (sign == null || key == null) {
                    throw new Refused(403, "unsigned request");
                }
                if (!ServerCrypto.sameSignature(ServerCrypto.hmac(canonical(fields), key), sign)) {
                    throw new Refused(403, "bad signature");
                }
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            if (key != null && fields.containsKey("data")) {
                for (Map.Entry<String, Object> entry
                        : jsonObject(decrypt(fields.get("data"), "data")).entrySet()) {
                    Object value = entry.getValue();
                    params.put(entry.getKey(), value instanceof String ? (String) value : Json.write(value));
                }
            } else {
                params.putAll(fields);
                params.remove("key");
            }

            Map<String, Object> answer = endpoint.handle(new Call(path, params, files));
            reply = vault ? vaultReply(answer, key) : apiReply(answer, key);
            status = 200;
            log(method + " " + path + " " + params.keySet() + " -> " + Json.write(answer));
        } catch (Refused e) {
            status = e.status;
            reply = Json.write(fail(String.valueOf(e.status)));
            log(method + " " + path + " refused (" + e.status + "): " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = Json.write(fail("500"));
            log(method + " " + path + " failed: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String apiReply(Map<String, Object> answer, String key) throws GeneralSecurityException {
        String json = Json.write(answer);
        if (key == null) {
            return json;
        }
        String data = ServerCrypto.aesEncrypt(json, key);
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("data", data);
        envelope.put("sign", ServerCrypto.hmac(data, key));
        return Json.write(envelope);
    }

    private String vaultReply(Map<String, Object> answer, String key) throws GeneralSecurityException {
        Map<String, Object> reply = new LinkedHashMap<String, Object>(answer);
        Object result = reply.get("result");
        if (result != null && key != null) {
            String text = result instanceof String ? (String) result : Json.write(result);
            String encrypted = ServerCrypto.aesEncrypt(text, key);
            reply.put("result", encrypted);
            reply.put("sign", ServerCrypto.hmac(encrypted, key));
        }
        return Json.write(reply);
    }

    private String decrypt(String base64, String what) throws Refused {
        try {
            return crypto.rsaDecrypt(base64);
        } catch (GeneralSecurityException e) {
            throw new Refused(400, what + " does not decrypt with this server's key: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new Refused(400, what + " is not Base64");
        }
    }

    private static Map<String, Object> jsonObject(String text) throws Refused {
        try {
            return Json.parseObject(text);
        } catch (IllegalArgumentException e) {
            throw new Refused(400, "data is not a JSON object");
        }
    }

    private static String canonical(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sortedFields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        return text.toString();
    }

    private static void readForm(String form, Map<String, String> fields) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Text parts go to fields, parts with a filename to files.
     */
    private static void readMultipart(byte[] body, String contentType, Map<String, String> fields,
                                      Map<String, byte[]> files) throws Refused {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Refused(400, "multipart without a boundary");
        }
        String boundaryText = contentType.substring(at + 9).trim();
        if (boundaryText.startsWith("\"") && boundaryText.endsWith("\"")) {
            boundaryText = boundaryText.substring(1, boundaryText.length() - 1);
        }
        byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(body, boundary, partStart);
            if (next < 0) {
                throw new Refused(400, "multipart part without an end");
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                throw new Refused(400, "multipart part without headers");
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, data);
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String marker = " " + param + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + param + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + marker.length());
        return end < 0 ? null : headers.substring(at + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }

    // endregion

    /**
     * Runs the server until the process is stopped: {@code java com.telbevo.server.StandInServer
     * [port]} (8080 by default, the address the app uses when telbevo.server is not set). A line
     * "upstream BODY" on standard input plays an SMS the phone sends to the server, "notice TEXT"
     * publishes a notice, "version CODE normal|forbiden APK-FILE SUMMARY" a new app version.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer().start(port);
        server.log("run the app with -Dtelbevo.server=" + server.getUrl()
                + " (or TELBEVO_SERVER=" + server.getUrl() + ")");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (line.startsWith("upstream ")) {
                server.receiveUpstreamSms(line.substring("upstream ".length()));
            } else if (line.startsWith("notice ")) {
                server.announcements().publishNotice(line.substring("notice ".length()));
            } else if (line.startsWith("version ")) {
                String[] words = line.split(" ", 5);
                try {
                    server.announcements().publishVersion(Integer.parseInt(words[1]), words[2],
                            words.length > 4 ? words[4] : "", Files.readAllBytes(Paths.get(words[3])));
                } catch (RuntimeException | IOException e) {
                    server.log("version not published: " + e);
                }
            }
        }
        synchronized (StandInServer.class) {
            StandInServer.class.wait();
        }
    }
}
