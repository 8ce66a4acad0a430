// Stand-in for the app's backend (see StandInServer): public key, account check, SMS login, logout, heartbeat.
package com.telbevo.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Getpubkey, Get_Biology, Login_Mobile, Login_First, IsGet_SMS, Quit_Logout, Status_URL, in the
 * shapes LoginActivity, LoginAgainActivity, SendCodeActivity, LoadingActivity, BaseActivity and
 * HeartBeatService read.
 */
final class LoginEndpoints {

    private static final String[] DEVICE_FIELDS = {
            "nickname", "name", "version", "type", "international", "pubkey", "push_id"};

    private LoginEndpoints() {
    }

    static void register(final StandInServer server) {
        final Accounts accounts = server.accounts();

        server.openRoute("Getpubkey", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> reply = StandInServer.ok();
                reply.put("pubkey", server.crypto().publicKeyBase64());
                return reply;
            }
        });

        // flag "2": no such account yet; "0": the account can log in by voiceprint; "1": it
        // cannot.
        server.route("Get_Biology", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "username");
                if (refused != null) {
                    return refused;
                }
                Accounts.User user = accounts.user(call.param("username"));
                Map<String, Object> reply = StandInServer.ok();
                reply.put("flag", user == null ? "2" : user.hasVoice() ? "0" : "1");
                return reply;
            }
        });

        server.route("Login_Mobile", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "username");
                if (refused != null) {
                    return refused;
                }
                String phone = call.param("username");
                server.log("SMS to " + phone + ": " + accounts.sendCode(phone, System.currentTimeMillis()));
                return StandInServer.ok();
            }
        });

        // With telcode: the code from Login_Mobile or from an upstream SMS; a new number becomes
        // an account. Without telcode: the voiceprint login of an account that has one (the app
        // checks the voice itself).
        server.route("Login_First", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "username");
                if (refused != null) {
                    return refused;
                }
                String username = call.param("username");
                String telcode = call.param("telcode");
                Accounts.User user;
                if (telcode != null && telcode.length() > 0) {
                    if (!accounts.useCode(username, telcode, System.currentTimeMillis())) {
                        return StandInServer.fail(StandInServer.ERR_CODE);
                    }
                    user = accounts.addUser(username);
                } else {
                    user = accounts.user(username);
                    if (user == null) {
                        return StandInServer.fail(StandInServer.ERR_NO_USER);
                    }
                    if (!user.hasVoice()) {
                        return StandInServer.fail(StandInServer.ERR_NO_VOICE);
                    }
                }
                Accounts.Session session = accounts.login(username);
                for (String field : DEVICE_FIELDS) {
                    session.device.put(field, call.text(field));
                }
                Map<String, Object> voice = new LinkedHashMap<String, Object>();
                voice.put("voiceid", user.voiceId);
                voice.put("regid", user.regId);
                Map<String, Object> reply = StandInServer.ok();
                reply.put("token", session.token);
                reply.put("gesture", user.gesture ? "YES" : "NO");
                reply.put("face", user.face);
                reply.put("switch", user.verifyMode);
                reply.put("voice", voice);
                reply.put("wifi", user.wifi);
                reply.put("tags", user.tags);
                reply.put("keys", user.keys);
                return reply;
            }
        });

        // status "1" once an upstream SMS from this number has come in.
        server.route("IsGet_SMS", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "mobile");
                if (refused != null) {
                    return refused;
                }
                Map<String, Object> reply = StandInServer.ok();
                reply.put("status", accounts.hasUpstream(call.param("mobile")) ? "1" : "0");
                return reply;
            }
        });

        server.route("Quit_Logout", new Endpoint() {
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
                // With offline_device (LoginDeviceActivity): that device of the user's, named by
                // its session token as Devices lists it, is signed out instead.
                if (call.text("offline_device").length() > 0) {
                    session = accounts.session(call.param("offline_device"), call.param("username"));
                    if (session == null) {
                        return StandInServer.fail(StandInServer.ERR_SESSION);
                    }
                }
                accounts.logout(session);
                return StandInServer.ok();
            }
        });

        // The heartbeat: operation "1" when the account has since logged in on another device.
        server.route("Status_URL", new Endpoint() {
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
                Map<String, Object> reply = StandInServer.ok();
                reply.put("operation", session.operation);
                return reply;
            }
        });
    }
}
