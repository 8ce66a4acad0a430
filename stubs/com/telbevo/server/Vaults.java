// Stand-in for the app's backend (see StandInServer): the password vault's users, vaults, passwords and each user's change log, in memory.
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Vaults and passwords are kept as the maps the app reads (bean.LibraryBeanItem and
 * bean.ListPsdBean fields); a password keeps pwd_password as the app sent it, encrypted under its
 * pwd_salt. Every change is written, as a bean.SyncResult, to the log of each user who sees the
 * vault, stamped with the server's clock; user/sync hands out the entries after a timestamp.
 */
public final class Vaults {

    public static final class User {
        public final String userId;
        public final String username;
        public String nickname = "";
        /**
         * The changes this user has not necessarily seen: maps with timestamp and entry (the
         * SyncResult map).
         */
        final List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();

        User(String userId, String username) {
            this.userId = userId;
            this.username = username;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Map<String, Object>> vaults = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> passwords = new LinkedHashMap<String, Map<String, Object>>();
    private long clock;
    private long lastId = 1000;

    /**
     * The vault user of this username; a new one gets a user id and a default personal vault.
     */
    public synchronized User bind(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        User user = new User(nextId(), username);
        users.put(user.userId, user);
        addVault(user.userId, "default", "1", "1", "1");
        return user;
    }

    public synchronized User user(String userId) {
        return userId != null ? users.get(userId) : null;
    }

    /**
     * A new vault the user creates; is_public "1" personal, "2" shared.
     */
    public synchronized Map<String, Object> addVault(String userId, String name, String logoId,
                                                     String isPublic, String isDefault) {
        String time = tick();
        Map<String, Object> vault = new LinkedHashMap<String, Object>();
        vault.put("vault_id", nextId());
        vault.put("vault_name", name);
        vault.put("logo_id", logoId);
        vault.put("logo_url", "");
        vault.put("is_public", isPublic);
        vault.put("is_default", isDefault);
        vault.put("is_delete", "0");
        vault.put("creator_id", userId);
        vault.put("create_time", time);
        vault.put("update_time", time);
        vault.put("members", new ArrayList<Object>());
        vaults.put((String) vault.get("vault_id"), vault);
        note(vault, "insert", "vault", vault, time);
        return vault;
    }

    /**
     * The vault if the user created it or is one of its members, else null.
     */
    public synchronized Map<String, Object> vault(String userId, String vaultId) {
        Map<String, Object> vault = vaultId != null ? vaults.get(vaultId) : null;
        return vault != null && sees(userId, vault) ? vault : null;
    }

    /**
     * The user's vaults: those it created (asCreator) or those it is a member of.
     */
    public synchronized List<Map<String, Object>> vaults(String userId, boolean asCreator) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> vault : vaults.values()) {
            if (userId.equals(vault.get("creator_id")) == asCreator && sees(userId, vault)) {
                list.add(vault);
            }
        }
        return list;
    }

    /**
     * A new password in the vault; urls are the addresses it was given.
     */
    public synchronized Map<String, Object> addPassword(String userId, Map<String, Object> vault,
                                                        Map<String, String> fields, List<Object> urls) {
        String time = tick();
        Map<String, Object> password = new LinkedHashMap<String, Object>();
        String pwdId = nextId();
        password.put("pwd_id", pwdId);
        password.putAll(fields);
        password.put("logo_url", "");
        password.put("vault_id", vault.get("vault_id"));
        password.put("creator_id", userId);
        password.put("is_delete", "0");
        password.put("is_reference", "0");
        password.put("is_collect", "0");
        password.put("create_time", time);
        password.put("update_time", time);
        List<Object> urlList = new ArrayList<Object>();
        for (Object url : urls) {
            if (url instanceof String && ((String) url).length() > 0) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("url", url);
                item.put("url_id", nextId());
                item.put("pwd_id", pwdId);
                urlList.add(item);
            }
        }
        password.put("urls", urlList);
        password.put("history", new ArrayList<Object>());
        password.put("shared_members", new ArrayList<Object>());
        passwords.put(pwdId, password);
        note(vault, "insert", "password", password, time);
        return password;
    }

    /**
     * The password with this id in this vault, or null.
     */
    public synchronized Map<String, Object> password(String vaultId, String pwdId) {
        Map<String, Object> password = pwdId != null ? passwords.get(pwdId) : null;
        return password != null && password.get("vault_id").equals(vaultId) ? password : null;
    }

    /**
     * The passwords of the vault, the ones in the trash too.
     */
    public synchronized List<Map<String, Object>> passwords(String vaultId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> password : passwords.values()) {
            if (password.get("vault_id").equals(vaultId)) {
                list.add(password);
            }
        }
        return list;
    }

    /**
     * Moves the password to the trash (is_delete "1").
     */
    public synchronized Map<String, Object> trash(Map<String, Object> password) {
        String time = tick();
        password.put("is_delete", "1");
        password.put("update_time", time);
        note(vaults.get(password.get("vault_id")), "update", "password", password, time);
        return password;
    }

    /**
     * The server's clock now: the last_timestamp a client that has seen everything holds.
     */
    public synchronized String now() {
        return String.valueOf(clock);
    }

    /**
     * The user's log entries stamped after the timestamp, oldest first, as JSON texts.
     */
    public synchronized List<Object> changesSince(User user, long since) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> change : user.log) {
            if ((Long) change.get("timestamp") > since) {
                list.add(Json.write(change.get("entry")));
            }
        }
        return list;
    }

    private boolean sees(String userId, Map<String, Object> vault) {
        if (userId.equals(vault.get("creator_id"))) {
            return true;
        }
        for (Object member : (List<?>) vault.get("members")) {
            if (member instanceof Map && userId.equals(((Map<?, ?>) member).get("user_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the change (content as JSON text, as SyncResult holds it) to the log of everyone who
     * sees the vault.
     */
    private void note(Map<String, Object> vault, String action, String type, Map<String, Object> content,
                      String time) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("action", action);
        entry.put("type", type);
        entry.put("content", Json.write(content));
        for (User user : users.values()) {
            if (sees(user.userId, vault)) {
                Map<String, Object> change = new LinkedHashMap<String, Object>();
                change.put("timestamp", Long.parseLong(time));
                change.put("entry", entry);
                user.log.add(change);
            }
        }
    }

    private String tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return String.valueOf(clock);
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }
}
