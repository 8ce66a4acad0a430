// Stand-in for the app's backend (see StandInServer): login requests waiting for the user's answer on the phone.
package com.telbevo.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Pushs, Authonekey, Refuse, in the shapes MainActivity, PushDemoReceiver, UndealtFragment and
 * BoundActivity (and the unlock, face and voice screens it leads to) read. A site asks for a login
 * with {@link #request}; Pushs lists the user's requests still waiting, newest first, as PushBean
 * messages; Authonekey agrees to and Refuse refuses the newest waiting request for the app id
 * sent, which is then no longer listed.
 */
public final class AuthEndpoints {

    /** The user has no waiting request (for that app). */
    static final String ERR_NO_REQUEST = "300057";

    /**
     * One login request: what the phone is shown, and the answer, "agreed" or "refused" (null
     * while it waits).
     */
    public static final class Request {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String username;
        public final String appid;
        public final String appname;
        public final String ip;
        public final String authtype;
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        public volatile String outcome;

        Request(String username, String appid, String appname, String ip, String authtype) {
            this.username = username;
            this.appid = appid;
            this.appname = appname;
            this.ip = ip;
            this.authtype = authtype;
        }
    }

    private final List<Request> requests = new ArrayList<Request>();
    /** Tells the user's phones of each new request (set by StandInServer). */
    PushEndpoint push;
    private StandInServer server;

    private AuthEndpoints() {
    }

    /**
     * A site (app id, name) asks to log the user in from the address ip; authtype is how the
     * phone confirms: "1" a tap, "2" the gesture, "3" the face, "4" the voice.
     */
    public synchronized Request request(String username, String appid, String appname, String ip, String authtype) {
        Request request = new Request(username, appid, appname, ip, authtype);
        requests.add(request);
        push.loginRequested(username);
        Pushes.loginRequest(server, request);
        return request;
    }

    private synchronized List<Request> waiting(String username, String appid) {
        List<Request> found = new ArrayList<Request>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            if (request.outcome == null && request.username.equals(username)
                    && (appid == null || request.appid.equals(appid))) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * The user's answered requests whose outcome is one of outcomes, newest first.
     */
    synchronized List<Request> answered(String username, String... outcomes) {
        List<Request> found = new ArrayList<Request>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            if (request.username.equals(username) && Arrays.asList(outcomes).contains(request.outcome)) {
                found.add(request);
            }
        }
        return found;
    }

    private synchronized boolean answer(String username, String appid, String outcome) {
        List<Request> found = waiting(username, appid);
        if (found.isEmpty()) {
            return false;
        }
        found.get(0).outcome = outcome;
        return true;
    }

    static AuthEndpoints register(final StandInServer server) {
        final AuthEndpoints auth = new AuthEndpoints();
        auth.server = server;
        final Accounts accounts = server.accounts();

        server.route("Pushs", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
                for (Request request : auth.waiting(session.username, null)) {
                    Map<String, Object> msg = new LinkedHashMap<String, Object>();
                    msg.put("id", request.id);
                    msg.put("username", request.username);
                    msg.put("banduser", request.username);
                    msg.put("authtype", request.authtype);
                    msg.put("appid", request.appid);
                    msg.put("appname", request.appname);
                    // No logos are served: the screen shows its placeholder.
                    msg.put("applogo", "");
                    msg.put("action", "");
                    msg.put("ip", request.ip);
                    msg.put("timestamp", request.timestamp);
                    msgs.add(msg);
                }
                if (msgs.isEmpty()) {
                    return StandInServer.fail(ERR_NO_REQUEST);
                }
                Map<String, Object> reply = StandInServer.ok();
                reply.put("msgs", msgs);
                return reply;
            }
        });

        server.route("Authonekey", answerEndpoint(server, auth, "agreed"));
        server.route("Refuse", answerEndpoint(server, auth, "refused"));
        return auth;
    }

    private static Endpoint answerEndpoint(final StandInServer server, final AuthEndpoints auth, final String outcome) {
        return new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "appid");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = server.accounts().session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                if (!auth.answer(session.username, call.param("appid"), outcome)) {
                    return StandInServer.fail(ERR_NO_REQUEST);
                }
                return StandInServer.ok();
            }
        };
    }
}
