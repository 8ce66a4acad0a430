// Stand-in for the app's backend (see StandInServer): the users, their sessions and the SMS codes, in memory.
package com.telbevo.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Accounts {

    /**
     * How long a code sent by SMS can be used.
     */
    public static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    public static final class User {
        /**
         * Country code and phone number, e.g. "+8613800000000": the app's username.
         */
        public final String username;
        /**
         * A gesture is registered.
         */
        public boolean gesture;
        /**
         * The registered pattern as the app sends it (the drawn cells' digits), "" before one.
         */
        public String gesturePattern = "";
        /**
         * "1" when a face is enrolled.
         */
        public String face = "0";
        /**
         * The verification the user chose (UPDATE_SWITCH): 3 face, 4 voice, 2 neither; 0 before
         * any choice.
         */
        public int verifyMode;
        public String voiceId = "";
        public String regId = "";
        /**
         * Trusted Wi-Fi networks: maps with name, mac, id.
         */
        public final List<Map<String, Object>> wifi = new ArrayList<Map<String, Object>>();
        /**
         * JSON text of the user's tag list and of their one-time-code keys.
         */
        public String tags = "[]";
        public String keys = "[]";

        User(String username) {
            this.username = username;
        }

        public boolean hasVoice() {
            return voiceId.length() > 0 && regId.length() > 0;
        }
    }

    public static final class Session {
        public final String token;
        public final String username;
        /**
         * What the heartbeat reports: "0" in force, "1" replaced by a login on another device.
         */
        public String operation = "0";
        /**
         * What the login sent about the device: nickname, name, version, type, international,
         * pubkey, push_id.
         */
        public final Map<String, String> device = new LinkedHashMap<String, String>();

        Session(String token, String username) {
            this.token = token;
            this.username = username;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, Code> smsCodes = new LinkedHashMap<String, Code>();
    private final Map<String, String> upstreamCodes = new LinkedHashMap<String, String>();
    private final Map<String, String> lastSms = new LinkedHashMap<String, String>();

    public synchronized User user(String username) {
        return users.get(username);
    }

    public synchronized User addUser(String username) {
        User user = users.get(username);
        if (user == null) {
            user = new User(username);
            users.put(username, user);
        }
        return user;
    }

    /**
     * A new session for the user; the user's other sessions are marked replaced.
     */
    public synchronized Session login(String username) {
        for (Session other : sessions.values()) {
            if (other.username.equals(username)) {
                other.operation = "1";
            }
        }
        Session session = new Session(randomHex(16), username);
        sessions.put(session.token, session);
        return session;
    }

    /** The user whose session the call's token and username name, or null. */
    public User signedIn(Call call) {
        Session session = session(call.param("token"), call.param("username"));
        return session != null ? user(session.username) : null;
    }

    /**
     * The session with this token, if it belongs to this username.
     */
    public synchronized Session session(String token, String username) {
        Session session = token != null ? sessions.get(token) : null;
        return session != null && session.username.equals(username) ? session : null;
    }

    /**
     * The user's sessions still held (not logged out), oldest first.
     */
    public synchronized List<Session> sessions(String username) {
        List<Session> held = new ArrayList<Session>();
        for (Session session : sessions.values()) {
            if (session.username.equals(username)) {
                held.add(session);
            }
        }
        return held;
    }

    /**
     * Registers the pattern as the user's gesture.
     */
    public synchronized void setGesture(User user, String pattern) {
        user.gesturePattern = pattern;
        user.gesture = true;
    }

    public synchronized void logout(Session session) {
        sessions.remove(session.token);
    }

    /**
     * Draws a new 6-digit code for the phone (replacing an earlier one) and "sends" it: the
     * message is kept as the phone's last SMS.
     */
    public synchronized String sendCode(String phone, long now) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new Code(code, now + CODE_LIFETIME_MS));
        // The app reads the code at characters 9 to 14 of the message.
        lastSms.put(phone, "Code is: " + code + ". It can be used once, within 5 minutes.");
        return lastSms.get(phone);
    }

    /**
     * Whether the code is the phone's current SMS code, or the code of an upstream SMS from it;
     * a matching code is used up.
     */
    public synchronized boolean useCode(String phone, String code, long now) {
        Code sent = smsCodes.get(phone);
        if (sent != null && sent.code.equals(code) && now <= sent.expires) {
            smsCodes.remove(phone);
            return true;
        }
        if (code.equals(upstreamCodes.get(phone))) {
            upstreamCodes.remove(phone);
            return true;
        }
        return false;
    }

    public synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    public synchronized String smsCode(String phone) {
        Code sent = smsCodes.get(phone);
        return sent != null ? sent.code : null;
    }

    /**
     * An SMS the phone sent to the server's number, "username:code:imei-tail"; returns whether it
     * had that form.
     */
    public synchronized boolean receiveUpstream(String body) {
        String[] parts = body.trim().split(":");
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return false;
        }
        upstreamCodes.put(parts[0], parts[1]);
        return true;
    }

    public synchronized boolean hasUpstream(String phone) {
        return upstreamCodes.containsKey(phone);
    }

    private String randomHex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
