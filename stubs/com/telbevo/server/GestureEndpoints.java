// Stand-in for the app's backend (see StandInServer): registering the unlock gesture after a first login.
package com.telbevo.server;

import java.util.Map;

/**
 * Up_Gesture, in the shapes RegistGestrueActivity (action "upload") and RegistGesturLockView
 * (action "auth") read: an uploaded pattern becomes
 * the user's gesture (User.gesturePattern), which Login_First then reports as gesture "YES".
 * Changing it (Gesture_AlterActivity) goes through Commit_tel with an empty mobile, see
 * ProfileEndpoints.
 */
final class GestureEndpoints {

    private GestureEndpoints() {
    }

    static void register(final StandInServer server) {
        final Accounts accounts = server.accounts();

        server.route("Up_Gesture", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "gesture");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                Accounts.User user = accounts.user(session.username);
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
    }
}
