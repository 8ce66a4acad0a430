// Stand-in for the app's backend (see StandInServer): the password vault's addresses (user bind and sync, vault and password lists, adding a vault or a password, moving a password to the trash).
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The vault paths, in the shapes utils.PasswordSyncManager, MainActivity,
 * pwdbox.Password_Add_Activity, PasswordLibrary_Add_Activity, PasswordListFragment and
 * Password_Detail_Change_Activity read: replies are {"err": 200, "result": ...}, or {"err": code}
 * when refused.
 */
final class VaultEndpoints {

    /** A parameter is missing, or there is no vault user with this user_id. */
    static final int ERR_USER = 40001;
    /** The vault is not one of the user's. */
    static final int ERR_VAULT = 40002;
    /** There is no such password in the vault. */
    static final int ERR_PASSWORD = 40003;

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
                return ok(result);
            }
        });

        // All the passwords of the user's vaults, as one page.
        server.vaultRoute("/mobile/v1/passwords/get-all", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                List<Map<String, Object>> passwords = new ArrayList<Map<String, Object>>();
                for (boolean asCreator : new boolean[]{true, false}) {
                    for (Map<String, Object> vault : vaults.vaults(user.userId, asCreator)) {
                        passwords.addAll(vaults.passwords((String) vault.get("vault_id")));
                    }
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("page_token", "");
                result.put("max_page_no", 1);
                result.put("passwords", passwords);
                return ok(result);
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
                result.put("passwords", vaults.passwords(call.param("vault_id")));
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
        server.vaultRoute("/mobile/v1/password/delete", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Vaults.User user = vaults.user(call.param("user_id"));
                if (user == null) {
                    return err(ERR_USER);
                }
                if (vaults.vault(user.userId, call.param("vault_id")) == null) {
                    return err(ERR_VAULT);
                }
                Map<String, Object> password = vaults.password(call.param("vault_id"), call.param("pwd_id"));
                if (password == null) {
                    return err(ERR_PASSWORD);
                }
                return ok(vaults.trash(password));
            }
        });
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
