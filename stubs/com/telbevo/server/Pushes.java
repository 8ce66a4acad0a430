// Stand-in for the app's backend (see StandInServer): the messages it pushes to a user's phones through the push service (Getui), to the push ids they gave it (Set_PushID, or push_id at login).
package com.telbevo.server;

import com.igexin.sdk.PushCloud;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Payloads in the shape PushDemoReceiver reads (PushReceiverBean): type "1", a login request waits
 * for the user's answer (the phone then fetches it with Pushs); type "3", the account was changed
 * on another device, pt NUMBER_CHANGED or GESTURE_CHANGED (the phone then has the user log in
 * again). The push service here is the in-process stand-in PushCloud (see there).
 */
final class Pushes {

    static final String NUMBER_CHANGED = "1";
    static final String GESTURE_CHANGED = "2";

    private Pushes() {
    }

    /**
     * To the user's devices whose session is still in force.
     */
    static void loginRequest(StandInServer server, AuthEndpoints.Request request) {
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("type", "1");
        payload.put("push_id", request.id);
        payload.put("user", request.username);
        payload.put("appid", request.appid);
        payload.put("message", request.appname);
        send(server, pushIds(server, request.username, null), payload);
    }

    /**
     * To the user's devices but the one whose session (token) made the change.
     */
    static void accountChanged(StandInServer server, String username, String pt, String byToken) {
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("type", "3");
        payload.put("pt", pt);
        payload.put("user", username);
        send(server, pushIds(server, username, byToken), payload);
    }

    /**
     * The push ids of the user's sessions: all but byToken's (and its device's) when it is given,
     * else those in force.
     */
    private static Set<String> pushIds(StandInServer server, String username, String byToken) {
        Set<String> ids = new LinkedHashSet<String>();
        String byDevice = null;
        for (Accounts.Session session : server.accounts().sessions(username)) {
            synchronized (session) {
                String id = session.device.get("push_id");
                if (session.token.equals(byToken)) {
                    byDevice = id;
                } else if (id != null && id.length() > 0 && (byToken != null || "0".equals(session.operation))) {
                    ids.add(id);
                }
            }
        }
        ids.remove(byDevice);
        return ids;
    }

    private static void send(StandInServer server, Set<String> pushIds, Map<String, Object> payload) {
        String text = Json.write(payload);
        for (String id : pushIds) {
            boolean online = PushCloud.pushToSingle(id, text);
            server.log("push to " + id + (online ? "" : " (not online, dropped)") + ": " + text);
        }
    }
}
