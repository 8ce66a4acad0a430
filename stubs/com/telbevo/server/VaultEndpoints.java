// Stand-in for the app's backend (see StandInServer): the password vault's addresses (user bind, sync and look-ups; vaults, their members and their passwords; collecting, editing, moving, trashing and sharing a password).
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The vault paths, in the shapes utils.PasswordSyncManager, MainActivity and the pwdbox screens
 * (PasswordListFragment, PasswordDetailFragment, Password_Add, Password_Detail_Change,
 * Password_Move, PasswordLibrary_Add and _Edit, MemberAdd, MemberManger, MemberLook) read: replies
 * are {"err": 200, "result": ...}, or {"err": code} when refused. A password is answered as the
 * user sees it (Vaults.view).
 */
final class VaultEndpoints {

    /** A parameter is missing, or there is no vault user with this user_id. */
    static final int ERR_USER = 40001;
    /** The vault is not one of the user's. */
    static final int ERR_VAULT = 40002;
    /** There is no such password in the vault. */
    static final int ERR_PASSWORD = 40003;
    /** The user may not do this to the vault (not its creator, its default vault, not a member). */
    static final int ERR_NOT_ALLOWED = 40004;
    /** The sync's last_timestamp is older than the user's log keeps: the app starts over. */
    static final int ERR_SYNC_GONE = 40017;

    /** Which passwords an OnPassword address acts on: in the user's vaults, shared with it, either. */
    private static final int OWN = 0;
    private static final int SHARED = 1;
    private static final int OWN_OR_SHARED = 2;

    private static final String[] PASSWORD_FIELDS = {
            "pwd_name", "pwd_account", "pwd_password", "pwd_salt", "pwd_notes", "logo_id"};

    private VaultEndpoints() {
    }

    static void register(StandInServer server) {
        final Vaults vaults = server.vaults();

        server.vaultRoute("/mobile/v1/user/bind", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                if (call.text("username").length() == 0) {
                    return err(ERR_USER);
                }
                Vaults.User user = vaults.bind(call.param("username"));
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("user_id", user.userId);
                result.put("nickname", user.nickname);
                result.put("logo_url", "");
                result.put("logo_id", "");
                result.put("sys_log_id", String.valueOf(user.log.size()));
                result.put("last_timestamp", vaults.now());
                return ok(result);
            }
        });

        // The changes since last_timestamp, each a SyncResult as JSON text.
        server.vaultRoute("/mobile/v1/user/sync", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("last_timestamp", vaults.now());
                result.put("data", vaults.changesSince(user, Long.parseLong(call.text("last_timestamp"))));
                return result.get("data") != null ? ok(result) : err(ERR_SYNC_GONE);
            }
        });

        // All the passwords the user sees, a page at a time: the first page here, the others at
        // get-page.
        server.vaultRoute("/mobile/v1/passwords/get-all", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                return ok(vaults.firstPage(user));
            }
        });

        // Page page_no of the listing get-all began (page_token): a bare array of passwords.
        server.vaultRoute("/mobile/v1/passwords/get-page", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                List<Map<String, Object>> page = vaults.page(user, call.text("page_token"),
                        call.text("page_no").matches("\\d{1,9}") ? Integer.parseInt(call.param("page_no")) : -1);
                return page != null ? ok(page) : err(ERR_USER);
            }
        });

        server.vaultRoute("/mobile/v1/passwords/get-vault", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                if (vaults.vault(user.userId, call.param("vault_id")) == null) {
                    return err(ERR_VAULT);
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("passwords", vaults.passwords(user, call.param("vault_id")));
                return ok(result);
            }
        });

        server.vaultRoute("/mobile/v1/vault/get-all", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("as_creator", vaults.vaults(user.userId, true));
                result.put("as_member", vaults.vaults(user.userId, false));
                return ok(result);
            }
        });

        server.vaultRoute("/mobile/v1/private-vault/insert", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null || call.text("vault_name").length() == 0) {
                    return err(ERR_USER);
                }
                return ok(vaults.addVault(user.userId, call.param("vault_name"), call.text("logo_id"), "1", "0"));
            }
        });

        // pwd_password arrives encrypted under pwd_salt and is kept so; add_url_list is a JSON
        // array of addresses.
        server.vaultRoute("/mobile/v1/password/insert", new Endpoint() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null || call.text("pwd_name").length() == 0) {
                    return err(ERR_USER);
                }
                Map<String, Object> vault = vaults.vault(user.userId, call.param("vault_id"));
                if (vault == null) {
                    return err(ERR_VAULT);
                }
                Map<String, String> fields = new LinkedHashMap<String, String>();
                for (String name : PASSWORD_FIELDS) {
                    fields.put(name, call.text(name));
                }
                Object urls = call.text("add_url_list").length() > 0 ? Json.parse(call.param("add_url_list")) : null;
                return ok(vaults.addPassword(user.userId, vault, fields,
                        urls instanceof List ? (List<Object>) urls : new ArrayList<Object>()));
            }
        });

        // Moves the password to the trash.
        server.vaultRoute("/mobile/v1/password/delete", new OnPassword(vaults, OWN) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.view(user, vaults.trash(password));
            }
        });

        // Takes it out of the trash.
        server.vaultRoute("/mobile/v1/password/restore", new OnPassword(vaults, OWN) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.restore(user, password);
            }
        });

        // Deletes it for good.
        server.vaultRoute("/mobile/v1/password/flush", new OnPassword(vaults, OWN) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.flush(password);
            }
        });

        // The user's collect mark, is_collect "1" or "0", on its own or a shared password.
        server.vaultRoute("/mobile/v1/password/collect", new OnPassword(vaults, OWN_OR_SHARED) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.collect(user, password, "1".equals(call.param("is_collect")) ? "1" : "0");
            }
        });

        server.vaultRoute("/mobile/v1/password/update", new OnPassword(vaults, OWN) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return update(vaults, user, password, call);
            }
        });

        // A password shared with the user, changed by the user.
        server.vaultRoute("/mobile/v1/reference/update", new OnPassword(vaults, SHARED) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return update(vaults, user, password, call);
            }
        });

        // From src_vault_id to dst_vault_id, both the user's.
        server.vaultRoute("/mobile/v1/password/move", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                Map<String, Object> destination = vaults.vault(user.userId, call.param("dst_vault_id"));
                if (vaults.vault(user.userId, call.param("src_vault_id")) == null || destination == null) {
                    return err(ERR_VAULT);
                }
                Map<String, Object> password = vaults.password(call.param("src_vault_id"), call.param("pwd_id"));
                if (password == null) {
                    return err(ERR_PASSWORD);
                }
                return ok(vaults.move(user, password, destination));
            }
        });

        // The user's copy of a password shared with it: to its trash, back, for good.
        server.vaultRoute("/mobile/v1/reference/delete", new OnPassword(vaults, SHARED) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.trashReference(user, password, "1");
            }
        });

        server.vaultRoute("/mobile/v1/reference/restore", new OnPassword(vaults, SHARED) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.trashReference(user, password, "0");
            }
        });

        server.vaultRoute("/mobile/v1/reference/flush", new OnPassword(vaults, SHARED) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.flushReference(user, password);
            }
        });

        // Everything in the user's trash, for good.
        server.vaultRoute("/mobile/v1/passwords/flush-trash-can", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("count", vaults.flushTrash(user));
                return ok(result);
            }
        });

        // Shares the password with the users (ids) in add_member_list, and no longer with those in
        // del_member_list.
        server.vaultRoute("/mobile/v1/reference/manage", new OnPassword(vaults, OWN) {
            @Override
            Object answer(Vaults.User user, Map<String, Object> password, Call call) {
                return vaults.share(user, password, strings(call, "add_member_list"), strings(call, "del_member_list"));
            }
        });

        // The creator renames a personal vault, or deletes one that is not its default.
        server.vaultRoute("/mobile/v1/private-vault/update", new OnVault(vaults, "1") {
            @Override
            Object answer(Vaults.User user, Map<String, Object> vault, Call call) {
                return vaults.updateVault(vault, call.text("vault_name"), call.text("logo_id"),
                        new ArrayList<String>(), new ArrayList<String>());
            }
        });

        server.vaultRoute("/mobile/v1/private-vault/delete", new OnVault(vaults, "1") {
            @Override
            Object answer(Vaults.User user, Map<String, Object> vault, Call call) {
                return "0".equals(vault.get("is_default")) ? vaults.deleteVault(vault) : null;
            }
        });

        // A shared vault (is_public "2") with the users (ids) in add_member_list as members.
        server.vaultRoute("/mobile/v1/public-vault/insert", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null || call.text("vault_name").length() == 0) {
                    return err(ERR_USER);
                }
                return ok(vaults.addVault(user.userId, call.param("vault_name"), call.text("logo_id"), "2", "0",
                        strings(call, "add_member_list")));
            }
        });

        // The creator renames a shared vault and adds and removes members (a list that is not a
        // JSON array changes nothing).
        server.vaultRoute("/mobile/v1/public-vault/update", new OnVault(vaults, "2") {
            @Override
            Object answer(Vaults.User user, Map<String, Object> vault, Call call) {
                return vaults.updateVault(vault, call.text("vault_name"), call.text("logo_id"),
                        strings(call, "add_member_list"), strings(call, "del_member_list"));
            }
        });

        server.vaultRoute("/mobile/v1/public-vault/delete", new OnVault(vaults, "2") {
            @Override
            Object answer(Vaults.User user, Map<String, Object> vault, Call call) {
                return vaults.deleteVault(vault);
            }
        });

        // A member (user_id) leaves the shared vault.
        server.vaultRoute("/mobile/v1/public-vault/delete-member", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                Map<String, Object> vault = vaults.vault(user.userId, call.param("vault_id"));
                if (vault == null) {
                    return err(ERR_VAULT);
                }
                if (user.userId.equals(vault.get("creator_id"))) {
                    return err(ERR_NOT_ALLOWED);
                }
                return ok(vaults.leaveVault(user, vault));
            }
        });

        // Users by username (user_list, a JSON array): the vault's users, and anyone with an
        // account, who becomes one. Sent without user_id.
        server.vaultRoute("/mobile/v1/user/get-multi-user", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Object> found = new ArrayList<Object>();
                for (String username : strings(call, "user_list")) {
                    Vaults.User user = vaults.byUsername(username);
                    if (user == null && server.accounts().user(username) != null) {
                        user = vaults.bind(username);
                    }
                    if (user != null) {
                        found.add(vaults.profile(user));
                    }
                }
                return ok(found);
            }
        });

        // Users by user id (userid_list, a JSON array). Sent without user_id.
        server.vaultRoute("/mobile/v1/user/multi-get", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Object> found = new ArrayList<Object>();
                for (String userId : strings(call, "userid_list")) {
                    Vaults.User user = vaults.user(userId);
                    if (user != null) {
                        found.add(vaults.profile(user));
                    }
                }
                return ok(found);
            }
        });
    }

    /**
     * An address that acts on one password: user_id the vault user, vault_id and pwd_id the
     * password, one in the user's vaults (OWN) or shared with the user (SHARED).
     */
    private abstract static class OnPassword implements Endpoint {
        private final Vaults vaults;
        private final int which;

        OnPassword(Vaults vaults, int which) {
            this.vaults = vaults;
            this.which = which;
        }

        @Override
        public Map<String, Object> handle(Call call) {
            Vaults.User user = vaults.user(call.param("user_id"));
            if (user == null) {
                return err(ERR_USER);
            }
            Map<String, Object> password = null;
            boolean ownVault = vaults.vault(user.userId, call.param("vault_id")) != null;
            if (which != SHARED && ownVault) {
                password = vaults.password(call.param("vault_id"), call.param("pwd_id"));
            }
            if (password == null && which != OWN) {
                password = vaults.reference(user, call.param("vault_id"), call.param("pwd_id"));
            }
            if (password == null) {
                return err(which != SHARED && !ownVault ? ERR_VAULT : ERR_PASSWORD);
            }
            return ok(answer(user, password, call));
        }

        abstract Object answer(Vaults.User user, Map<String, Object> password, Call call);
    }

    /**
     * An address by which the creator changes one of its vaults of this kind (is_public): user_id,
     * vault_id. A null answer is a refusal.
     */
    private abstract static class OnVault implements Endpoint {
        private final Vaults vaults;
        private final String isPublic;

        OnVault(Vaults vaults, String isPublic) {
            this.vaults = vaults;
            this.isPublic = isPublic;
        }

        @Override
        public Map<String, Object> handle(Call call) {
            Vaults.User user = vaults.user(call.param("user_id"));
            if (user == null) {
                return err(ERR_USER);
            }
            Map<String, Object> vault = vaults.vault(user.userId, call.param("vault_id"));
            if (vault == null || !isPublic.equals(vault.get("is_public"))) {
                return err(ERR_VAULT);
            }
            Object answer = user.userId.equals(vault.get("creator_id")) ? answer(user, vault, call) : null;
            return answer != null ? ok(answer) : err(ERR_NOT_ALLOWED);
        }

        abstract Object answer(Vaults.User user, Map<String, Object> vault, Call call);
    }

    /**
     * password/update and reference/update: the fields sent, del_urlid_list, update_urlid_list
     * with update_url_list, add_url_list.
     */
    private static Object update(Vaults vaults, Vaults.User user, Map<String, Object> password, Call call) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String name : PASSWORD_FIELDS) {
            if (call.param(name) != null && !"pwd_salt".equals(name)) {
                fields.put(name, call.param(name));
            }
        }
        return vaults.updatePassword(user, password, fields, strings(call, "del_urlid_list"),
                strings(call, "update_urlid_list"), strings(call, "update_url_list"), strings(call, "add_url_list"));
    }

    /**
     * The strings of a parameter that is a JSON array; empty when it is not one.
     */
    private static List<String> strings(Call call, String name) {
        List<String> list = new ArrayList<String>();
        Object value;
        try {
            value = Json.parse(call.text(name));
        } catch (IllegalArgumentException e) {
            value = null;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) {
                    list.add(item instanceof String ? (String) item : Json.write(item));
                }
            }
        }
        return list;
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("err", 200);
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> err(int code) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("err", code);
        return reply;
    }
}
