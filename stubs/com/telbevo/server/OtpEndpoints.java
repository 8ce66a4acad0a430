// Stand-in for the app's backend (see StandInServer): the user's one-time-code accounts and the list of apps that offer them.
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Commit_Scan, GET_APPLICATION_LIST, Update_Key, Delete_Key, in the shapes AddAppActivity,
 * CaptureActivity, ApplicationListActivity, EditGotpActivity and OtpSharedState read. A user's
 * accounts are kept as the JSON text of User.keys (which Login_First hands back): objects with
 * gid, keyuri, pname, aname, issuer, top, tags, logoid, ctime, mtime.
 */
final class OtpEndpoints {

    /** The account (gid) is not among the user's. */
    static final String ERR_NO_KEY = "24";

    /**
     * The apps the list offers: name and what the app calls its codes in Chinese, the same in
     * English, help page. An account whose site name is one of the names gets the app's place in
     * this list (from 1) as logoid.
     */
    private static final String[][] APPS = {
            {"邮箱", "动态口令", "Mail", "Authenticator code", "https://example.com/help/mail"},
            {"网盘", "两步验证", "Cloud Drive", "Two-step code", "https://example.com/help/drive"},
            {"论坛", "安全码", "Forum", "Security code", "https://example.com/help/forum"}};

    private OtpEndpoints() {
    }

    static void register(final StandInServer server) {

        // A new account for the user (the same link again gets the account it already made).
        server.route("Commit_Scan", new UserEndpoint(server, "token", "username", "keyuri") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (user) {
                    List<Map<String, Object>> keys = keys(user);
                    Map<String, Object> key = find(keys, "keyuri", call.param("keyuri"));
                    if (key == null) {
                        String now = String.valueOf(System.currentTimeMillis() / 1000);
                        key = new LinkedHashMap<String, Object>();
                        key.put("gid", UUID.randomUUID().toString().replace("-", ""));
                        key.put("keyuri", call.param("keyuri"));
                        key.put("pname", call.text("pname"));
                        key.put("aname", call.text("aname"));
                        key.put("issuer", call.text("issuer"));
                        key.put("top", call.param("is_top") != null ? call.param("is_top") : "0");
                        key.put("tags", "");
                        key.put("logoid", logoId(call.text("pname")));
                        key.put("ctime", now);
                        key.put("mtime", now);
                        keys.add(key);
                        user.keys = Json.write(keys);
                    }
                    Map<String, Object> reply = StandInServer.ok();
                    reply.put("gid", key.get("gid"));
                    reply.put("logoid", key.get("logoid"));
                    reply.put("ctime", key.get("ctime"));
                    return reply;
                }
            }
        });

        // language "cn": the Chinese names, any other: the English ones.
        server.route("GET_APPLICATION_LIST", new UserEndpoint(server, "token", "username") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                int language = "cn".equals(call.param("language")) ? 0 : 2;
                List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
                for (String[] entry : APPS) {
                    Map<String, Object> app = new LinkedHashMap<String, Object>();
                    app.put("appname", entry[language]);
                    // No logos are served: the list shows its placeholder.
                    app.put("applogo", "");
                    app.put("help", entry[4]);
                    app.put("otpname", entry[language + 1]);
                    apps.add(app);
                }
                Map<String, Object> reply = StandInServer.ok();
                reply.put("apps", apps);
                return reply;
            }
        });

        // A change flag "0" means the field was changed (the app sends "1" with an unchanged
        // value), so only those fields are taken.
        server.route("Update_Key", new UserEndpoint(server, "token", "username", "gid") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (user) {
                    List<Map<String, Object>> keys = keys(user);
                    Map<String, Object> key = find(keys, "gid", call.param("gid"));
                    if (key == null) {
                        return StandInServer.fail(ERR_NO_KEY);
                    }
                    if ("0".equals(call.param("achange"))) {
                        key.put("aname", call.text("aname"));
                    }
                    if ("0".equals(call.param("pchange"))) {
                        key.put("pname", call.text("pname"));
                    }
                    if ("0".equals(call.param("tchange"))) {
                        key.put("top", call.text("top"));
                    }
                    key.put("tags", call.text("tags"));
                    key.put("mtime", String.valueOf(System.currentTimeMillis() / 1000));
                    user.keys = Json.write(keys);
                    return StandInServer.ok();
                }
            }
        });

        server.route("Delete_Key", new UserEndpoint(server, "token", "username", "gid") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (user) {
                    List<Map<String, Object>> keys = keys(user);
                    if (!keys.remove(find(keys, "gid", call.param("gid")))) {
                        return StandInServer.fail(ERR_NO_KEY);
                    }
                    user.keys = Json.write(keys);
                    return StandInServer.ok();
                }
            }
        });
    }

    /**
     * The user of the session the call names, or null.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> keys(Accounts.User user) {
        return (List<Map<String, Object>>) Json.parse(user.keys);
    }

    private static Map<String, Object> find(List<Map<String, Object>> keys, String field, String value) {
        for (Map<String, Object> key : keys) {
            if (String.valueOf(key.get(field)).equals(value)) {
                return key;
            }
        }
        return null;
    }

    private static String logoId(String siteName) {
        for (int i = 0; i < APPS.length; i++) {
            if (APPS[i][0].equals(siteName) || APPS[i][2].equals(siteName)) {
                return String.valueOf(i + 1);
            }
        }
        return "0";
    }
}
