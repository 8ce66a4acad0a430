// Stand-in for the app's backend (see StandInServer): what the home screen syncs at start (enrolments, push id, version, notices) and the face and voice enrolments.
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SYNC_AUTH, Set_PushID, Updata_Version, UPLOAD_IMAGE, Voice_Update and the notice count
 * (/static/m/scripts/json/notice_length.json), in the shapes MainActivity, MineFragment,
 * PushDemoReceiver, AboutActivity, FaceRecognitionActivity, RegistVoiceActivity, VoiceSetActivity
 * and VoiceInfoSetActivity read. The voiceprint is User.voiceId and User.regId, the face
 * User.face (which Login_First also hands back); the push id goes with the session's device.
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
        // The newest app version any device has reported; a device on an older one is told to
        // update.
        final AtomicInteger latestVersion = new AtomicInteger();
        // The notices published so far (none are published through the app).
        final AtomicInteger notices = new AtomicInteger();
        // The face captures of an enrolment under way, by username.
        final Map<String, List<byte[]>> captures = new LinkedHashMap<String, List<byte[]>>();

        server.route("SYNC_AUTH", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username");
                if (refused != null) {
                    return refused;
                }
                Accounts.User user = user(accounts, call);
                if (user == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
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

        // Sent without the secret (AboutActivity leaves it out).
        server.route("Updata_Version", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                int version;
                try {
                    version = Integer.parseInt(call.text("version").trim());
                } catch (NumberFormatException e) {
                    return StandInServer.fail(StandInServer.ERR_MISSING);
                }
                int latest = latestVersion.accumulateAndGet(version, Math::max);
                Map<String, Object> reply = StandInServer.ok();
                reply.put("type", "normal");
                reply.put("update", version < latest ? "YES" : "NO");
                reply.put("lastest", String.valueOf(latest));
                reply.put("old", String.valueOf(version));
                reply.put("summary", "");
                reply.put("download", "");
                return reply;
            }
        });

        // A GET the app makes to a literal host; it comes through this server as a proxy.
        server.vaultRoute("/static/m/scripts/json/notice_length.json", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("notice_length", String.valueOf(notices.get()));
                return reply;
            }
        });

        // One capture per step (1, 2, 3), in the file part "image"; the third enrols the face.
        server.route("UPLOAD_IMAGE", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "step");
                if (refused != null) {
                    return refused;
                }
                Accounts.User user = user(accounts, call);
                if (user == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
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

        // op "add": the voiceprint (voiceid, regid) becomes the user's; "del" takes it away.
        server.route("Voice_Update", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "op");
                if (refused != null) {
                    return refused;
                }
                Accounts.User user = user(accounts, call);
                if (user == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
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
                    }
                }
                return StandInServer.ok();
            }
        });
    }

    private static Accounts.User user(Accounts accounts, Call call) {
        Accounts.Session session = accounts.session(call.param("token"), call.param("username"));
        return session != null ? accounts.user(session.username) : null;
    }
}
