// Stand-in for the app's backend (see StandInServer): registering the unlock gesture after a first login, and recovering a forgotten one by SMS.
package com.telbevo.server;

import java.util.Map;

/**
 * Up_Gesture, in the shapes RegistGestrueActivity (action "upload") and RegistGesturLockView
 * (action "auth") read: an uploaded pattern becomes
 * the user's gesture (User.gesturePattern), which Login_First then reports as gesture "YES".
 * Changing it (Gesture_AlterActivity) goes through Commit_tel with an empty mobile, see
 * ProfileEndpoints. A forgotten gesture (FindGestureActivity): Find_Gesturetel sends a code to the
 * account's number (kept as Login_Mobile keeps it), Find_Verify checks that number and code for
 * the signed-in account, and the new gesture then goes through Commit_tel.
 */
final class GestureEndpoints {

    private GestureEndpoints() {
    }

    static void register(final StandInServer server) {
        final Accounts accounts = server.accounts();

        server.route("Up_Gesture", new UserEndpoint(server, "token", "username", "gesture") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                // action "auth" (RegistGesturLockView, with no gesture kept on the device): the
                // drawing is checked against the registered one instead.
                if ("auth".equals(call.param("action"))) {
                    return call.param("gesture").equals(user.gesturePattern)
                            ? StandInServer.ok() : StandInServer.fail(StandInServer.ERR_CODE);
                }
                accounts.setGesture(user, call.param("gesture"));
                return StandInServer.ok();
            }
        });

        // Sent signed but not encrypted; username is the number with its country code.
        server.route("Find_Gesturetel", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "username");
                if (refused != null) {
                    return refused;
                }
                String phone = call.param("username");
                if (accounts.user(phone) == null) {
                    return StandInServer.fail(StandInServer.ERR_NO_USER);
                }
                server.log("SMS to " + phone + ": " + accounts.sendCode(phone, System.currentTimeMillis()));
                return StandInServer.ok();
            }
        });

        // The screen shows error_msg with a refusal (and logs out on ERR_SESSION).
        server.route("Find_Verify", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "mobile", "code");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
                if (session == null) {
                    return refusal(StandInServer.ERR_SESSION, "Please log in again.");
                }
                if (!session.username.equals(call.param("mobile"))) {
                    return refusal(StandInServer.ERR_NO_USER, "This is not the account's phone number.");
                }
                if (!accounts.useCode(session.username, call.param("code"), System.currentTimeMillis())) {
                    return refusal(StandInServer.ERR_CODE, "The code is wrong or has expired.");
                }
                return StandInServer.ok();
            }
        });
    }

    private static Map<String, Object> refusal(String errorCode, String message) {
        Map<String, Object> reply = StandInServer.fail(errorCode);
        reply.put("error_msg", message);
        return reply;
    }
}
