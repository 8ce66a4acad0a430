// Stand-in for the app's backend (see StandInServer): what the home screen syncs at start (enrolments, push id), the face and voice enrolments, and the "Mine" tab's profile (nickname, avatar, feedback, phone number).
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SYNC_AUTH, Set_PushID, UPLOAD_IMAGE and Voice_Update, in the shapes MainActivity,
 * PushDemoReceiver, FaceRecognitionActivity, RegistVoiceActivity and VoiceInfoSetActivity read (the
 * version and the notice count are Announcements'). The voiceprint is User.voiceId and
 * User.regId, the face User.face (which Login_First also hands back); the push id goes with the
 * session's device, and Pushes sends to it.
 * Also the vault host's /mobile/v1/user/upload-logo and /mobile/v1/user/update
 * (PersonalInformationActivity, NickNameModifyActivity), Commitadvices (FeedbackActivity), and
 * Updata_Mobile and Commit_tel (TelNumModifyActivity; with an empty mobile, the new gesture of
 * RegistGestrueActivity and Gesture_AlterActivity); either change is pushed to the account's other
 * devices.
 */
final class ProfileEndpoints {

    /**
     * How many captures UPLOAD_IMAGE takes for one face enrolment (steps 1, 2, 3).
     */
    static final int FACE_STEPS = 3;

    private ProfileEndpoints() {
    }

    static void register(final StandInServer server) {
        final Accounts accounts = server.accounts();
        // The face captures of an enrolment under way, by username.
        final Map<String, List<byte[]>> captures = new LinkedHashMap<String, List<byte[]>>();
        // The uploaded avatars by logo_id, and each vault user's logo_id, by user_id.
        final Map<String, byte[]> logos = new LinkedHashMap<String, byte[]>();
        final Map<String, String> userLogos = new LinkedHashMap<String, String>();
        // The feedback messages received, by username.
        final Map<String, List<String>> feedback = new LinkedHashMap<String, List<String>>();

        server.route("SYNC_AUTH", new UserEndpoint(server, "token", "username") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                Map<String, Object> reply = StandInServer.ok();
                synchronized (user) {
                    Map<String, Object> voice = new LinkedHashMap<String, Object>();
                    voice.put("voiceid", user.voiceId);
                    voice.put("regid", user.regId);
                    reply.put("voice_flytek", voice);
                    reply.put("face", user.face);
                    reply.put("wifi", new ArrayList<Map<String, Object>>(user.wifi));
                    reply.put("switches", user.verifyMode);
                }
                return reply;
            }
        });

        server.route("Set_PushID", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "pushid");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                synchronized (session) {
                    session.device.put("push_id", call.param("pushid"));
                }
                return StandInServer.ok();
            }
        });

        // One capture per step (1, 2, 3), in the file part "image"; the third enrols the face.
        server.route("UPLOAD_IMAGE", new UserEndpoint(server, "token", "username", "step") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                byte[] image = call.files.get("image");
                if (image == null || image.length == 0) {
                    return StandInServer.fail(StandInServer.ERR_MISSING);
                }
                String step = call.param("step");
                synchronized (captures) {
                    List<byte[]> taken = captures.get(user.username);
                    if ("1".equals(step) || taken == null) {
                        taken = new ArrayList<byte[]>();
                        captures.put(user.username, taken);
                    }
                    taken.add(image);
                    if (taken.size() == FACE_STEPS) {
                        synchronized (user) {
                            user.face = "1";
                        }
                        captures.remove(user.username);
                    }
                }
                Map<String, Object> reply = StandInServer.ok();
                reply.put("face_id", user.username + "-face");
                reply.put("step", step);
                reply.put("signature", "");
                return reply;
            }
        });

        // op "add": the voiceprint (voiceid, regid) becomes the user's; "del" takes it away (and
        // with it the choice of voice as the verification).
        server.route("Voice_Update", new UserEndpoint(server, "token", "username", "op") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (user) {
                    if ("add".equals(call.param("op"))) {
                        if (call.text("voiceid").length() == 0 || call.text("regid").length() == 0) {
                            return StandInServer.fail(StandInServer.ERR_MISSING);
                        }
                        user.voiceId = call.param("voiceid");
                        user.regId = call.param("regid");
                    } else {
                        user.voiceId = "";
                        user.regId = "";
                        if (user.verifyMode == VerificationEndpoints.VOICE) {
                            user.verifyMode = VerificationEndpoints.DEFAULT;
                        }
                    }
                }
                return StandInServer.ok();
            }
        });

        // An avatar in the file part "img_content", sent without user_id; the reply is the logo
        // itself (HeadBean.HeadResult), which user/update then makes the user's.
        server.vaultRoute("/mobile/v1/user/upload-logo", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                byte[] image = call.files.get("img_content");
                if (image == null || image.length == 0) {
                    return StandInServer.fail(StandInServer.ERR_MISSING);
                }
                String logoId;
                synchronized (logos) {
                    logoId = String.valueOf(logos.size() + 1);
                    logos.put(logoId, image);
                }
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("logo_id", logoId);
                reply.put("is_default", "0");
                reply.put("logo_url", logoUrl(logoId));
                reply.put("logo_type", "png");
                return reply;
            }
        });

        // The vault user's nickname and logo_id (an unknown or empty logo_id keeps the logo); the
        // result is the profile as user/bind gives it (PasswordBindBean).
        server.vaultRoute("/mobile/v1/user/update", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = server.vaults().user(call.param("user_id"));
                if (user == null) {
                    return vaultErr(VaultEndpoints.ERR_USER);
                }
                String logoId;
                synchronized (logos) {
                    if (logos.containsKey(call.text("logo_id"))) {
                        userLogos.put(user.userId, call.param("logo_id"));
                    }
                    logoId = userLogos.containsKey(user.userId) ? userLogos.get(user.userId) : "";
                }
                synchronized (server.vaults()) {
                    user.nickname = call.text("nickname");
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("user_id", user.userId);
                result.put("nickname", user.nickname);
                result.put("logo_url", logoId.length() > 0 ? logoUrl(logoId) : "");
                result.put("logo_id", logoId);
                result.put("sys_log_id", String.valueOf(user.log.size()));
                result.put("last_timestamp", server.vaults().now());
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("err", 200);
                reply.put("result", result);
                return reply;
            }
        });

        server.route("Commitadvices", new UserEndpoint(server, "token", "username", "content") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (feedback) {
                    List<String> messages = feedback.get(user.username);
                    if (messages == null) {
                        messages = new ArrayList<String>();
                        feedback.put(user.username, messages);
                    }
                    messages.add(call.param("content"));
                }
                return StandInServer.ok();
            }
        });

        // An SMS code to the new number, kept as Login_Mobile keeps it.
        server.route("Updata_Mobile", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "mobile");
                if (refused != null) {
                    return refused;
                }
                String phone = call.param("mobile");
                server.log("SMS to " + phone + ": " + accounts.sendCode(phone, System.currentTimeMillis()));
                return StandInServer.ok();
            }
        });

        // With the new number's code, the account's enrolments move to the new number and the
        // old number's sessions end (the app logs in again with the new number).
        server.route("Commit_tel", new UserEndpoint(server, "token", "username") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                // An empty mobile and code with a gesture (RegistGestrueActivity,
                // Gesture_AlterActivity): the gesture is set anew, the number stays.
                if (call.text("mobile").length() == 0 && call.text("code").length() == 0
                        && call.text("gesture").length() > 0) {
                    accounts.setGesture(user, call.param("gesture"));
                    Pushes.accountChanged(server, user.username, Pushes.GESTURE_CHANGED, call.param("token"));
                    return StandInServer.ok();
                }
                Map<String, Object> refused = server.checkSecret(call, "mobile", "code");
                if (refused != null) {
                    return refused;
                }
                String phone = call.param("mobile");
                if (!accounts.useCode(phone, call.param("code"), System.currentTimeMillis())) {
                    return StandInServer.fail(StandInServer.ERR_CODE);
                }
                Accounts.User moved = accounts.addUser(phone);
                synchronized (user) {
                    moved.gesture = user.gesture;
                    moved.gesturePattern = user.gesturePattern;
                    moved.face = user.face;
                    moved.verifyMode = user.verifyMode;
                    moved.voiceId = user.voiceId;
                    moved.regId = user.regId;
                    moved.wifi.addAll(user.wifi);
                    moved.tags = user.tags;
                    moved.keys = user.keys;
                }
                Pushes.accountChanged(server, user.username, Pushes.NUMBER_CHANGED, call.param("token"));
                for (Accounts.Session session : accounts.sessions(user.username)) {
                    accounts.logout(session);
                }
                return StandInServer.ok();
            }
        });
    }

    private static String logoUrl(String logoId) {
        return "https://api.service.example/static/logo/" + logoId + ".png";
    }

    private static Map<String, Object> vaultErr(int code) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("err", code);
        return reply;
    }
}
