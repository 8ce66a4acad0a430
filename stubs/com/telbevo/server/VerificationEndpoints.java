// Stand-in for the app's backend (see StandInServer): the verification a user chooses for confirming logins, and deleting the face enrolment.
package com.telbevo.server;

import java.util.Map;

/**
 * UPDATE_SWITCH and FACE_DELETE, in the shapes VerificationModeActivity, VoiceInfoSetActivity and
 * FaceInfoSetActivity read. The choice ("switch") is User.verifyMode, which Login_First and
 * SYNC_AUTH hand back: FACE and VOICE need that enrolment (User.face, the voiceprint); DEFAULT is
 * neither (the gesture, or the fingerprint, which only the phone knows of).
 */
final class VerificationEndpoints {

    static final int DEFAULT = 2;
    static final int FACE = 3;
    static final int VOICE = 4;

    /** The chosen verification needs an enrolment the user does not have. */
    static final String ERR_NOT_ENROLLED = "6";

    private VerificationEndpoints() {
    }

    static void register(final StandInServer server) {
        server.route("UPDATE_SWITCH", new UserEndpoint(server, "token", "username", "switch") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                int mode;
                try {
                    mode = Integer.parseInt(call.param("switch").trim());
                } catch (NumberFormatException e) {
                    return StandInServer.fail(StandInServer.ERR_MISSING);
                }
                synchronized (user) {
                    if (mode != DEFAULT && mode != FACE && mode != VOICE) {
                        return StandInServer.fail(StandInServer.ERR_MISSING);
                    }
                    if ((mode == FACE && !"1".equals(user.face)) || (mode == VOICE && !user.hasVoice())) {
                        return StandInServer.fail(ERR_NOT_ENROLLED);
                    }
                    user.verifyMode = mode;
                }
                return StandInServer.ok();
            }
        });

        // The face enrolment goes, and with it the choice of the face as the verification.
        server.route("FACE_DELETE", new UserEndpoint(server, "token", "username") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (user) {
                    user.face = "0";
                    if (user.verifyMode == FACE) {
                        user.verifyMode = DEFAULT;
                    }
                }
                return StandInServer.ok();
            }
        });
    }
}
