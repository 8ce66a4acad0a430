// Stand-in for the app's backend (see StandInServer): web logins a page offers as a QR code or telbevo://webauth link.
package com.telbevo.server;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Authcode, Confirmqr, in the shapes WebAuthActivity and WebBoundActivity (and the unlock, face,
 * voice and BoundActivity screens that also confirm) read. A page starts a web login with
 * {@link #create}; Authcode tells the phone that opened its link (or scanned its code) what to
 * confirm and binds it to that user; Confirmqr records the user's answer.
 */
public final class WebLoginEndpoints {

    /** The key WebAuthActivity signs links with (its signSecret). */
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /** No web login waits under that qrcode (or once). */
    static final String ERR_NO_WEB_LOGIN = "300058";

    /**
     * One web login: the link the page shows, and the answer, "confirmed" or "refused" (null
     * while it waits) with the user who gave it.
     */
    public static final class WebLogin {
        public final String qrcodeid = UUID.randomUUID().toString().replace("-", "");
        final String once = UUID.randomUUID().toString().replace("-", "");
        public final String appkey;
        public final String appname;
        public final String action;
        public final int authType;
        public final String link;
        public volatile String username;
        public volatile String outcome;

        WebLogin(String appkey, String appname, String action, int authType) {
            this.appkey = appkey;
            this.appname = appname;
            this.action = action;
            this.authType = authType;
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String webauth = "webauth";
            String success = "1";
            String fail = "0";
            String signature = md5(qrcodeid + webauth + success + fail + time + SIGN_SECRET);
            this.link = "telbevo://webauth?qrcodeid=" + qrcodeid + "&webauth=" + webauth
                    + "&signature=" + signature + "&success=" + success + "&fail=" + fail + "&time=" + time;
        }
    }

    private final Map<String, WebLogin> logins = new LinkedHashMap<String, WebLogin>();

    private WebLoginEndpoints() {
    }

    /**
     * A site (app key, name) starts a web login; action is "login" or a binding; authType is how
     * the phone confirms: 1 a tap, 2 the gesture, 3 the face, 4 the voice.
     */
    public synchronized WebLogin create(String appkey, String appname, String action, int authType) {
        WebLogin login = new WebLogin(appkey, appname, action, authType);
        logins.put(login.qrcodeid, login);
        return login;
    }

    private synchronized WebLogin waiting(String qrcode) {
        WebLogin login = qrcode == null ? null : logins.get(qrcode);
        return login != null && login.outcome == null ? login : null;
    }

    static WebLoginEndpoints register(final StandInServer server) {
        final WebLoginEndpoints web = new WebLoginEndpoints();
        final Accounts accounts = server.accounts();

        server.route("Authcode", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "qrcode");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                WebLogin login = web.waiting(call.param("qrcode"));
                if (login == null) {
                    return StandInServer.fail(ERR_NO_WEB_LOGIN);
                }
                login.username = session.username;
                Map<String, Object> reply = StandInServer.ok();
                reply.put("auth_type", login.authType);
                reply.put("appkey", login.appkey);
                reply.put("appname", login.appname);
                reply.put("type", login.action);
                // No logos are served: the screen shows its placeholder.
                reply.put("applogo", "");
                reply.put("once", login.once);
                return reply;
            }
        });

        // agree "1" confirms, anything else refuses; only the user the code was shown to answers.
        server.route("Confirmqr", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "qrcode", "once");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                WebLogin login = web.waiting(call.param("qrcode"));
                if (login == null || !login.once.equals(call.param("once"))
                        || !session.username.equals(login.username)) {
                    return StandInServer.fail(ERR_NO_WEB_LOGIN);
                }
                login.outcome = "1".equals(call.param("agree")) ? "confirmed" : "refused";
                return StandInServer.ok();
            }
        });
        return web;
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
