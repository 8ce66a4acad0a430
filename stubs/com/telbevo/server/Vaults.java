// Stand-in for the app's backend (see StandInServer): the password vault's users, vaults, passwords, shares and each user's change log, in memory.
package com.telbevo.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Vaults and passwords are kept as the maps the app reads (bean.LibraryBeanItem and
 * bean.ListPsdBean fields); a password keeps pwd_password as the app sent it, encrypted under its
 * pwd_salt, and its earlier values in history. Every change is written, as a bean.SyncResult, to
 * the log of each user who sees it, stamped with the server's clock; user/sync hands out the
 * entries after a timestamp.
 * <p>
 * A user sees a vault it created or is a member of, and the passwords in it as its own
 * (is_reference "0"). A password shared with a user (its shared_members) is a reference for that
 * user (is_reference "1"), with the user's own trash mark. Collecting is each user's own mark
 * (is_collect in what the user is handed). A user's log keeps the latest {@link #LOG_LIMIT}
 * changes; a sync from before the oldest of them can't be answered.
 */
public final class Vaults {

    /** The changes a user's log keeps. */
    public static final int LOG_LIMIT = 200;
    /** The passwords in one page of passwords/get-all and passwords/get-page. */
    public static final int PAGE_SIZE = 100;

    public static final class User {
        public final String userId;
        public final String username;
        public String nickname = "";
        /**
         * The changes this user has not necessarily seen: maps with timestamp and entry (the
         * SyncResult map).
         */
        final List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();
        /** The stamp of the newest change dropped from the log, 0 while none was. */
        long logStart;
        /** The ids of the passwords this user has collected. */
        final Set<String> collected = new HashSet<String>();
        /** The passwords shared with this user, by pwd_id: the user's is_delete and update_time. */
        final Map<String, Map<String, Object>> references = new LinkedHashMap<String, Map<String, Object>>();
        /** The passwords of the user's last passwords/get-all, by id, and its page_token. */
        List<String> listing = new ArrayList<String>();
        String listingToken = "";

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
        User user = byUsername(username);
        if (user != null) {
            return user;
        }
        user = new User(nextId(), username);
        users.put(user.userId, user);
        addVault(user.userId, "default", "1", "1", "1");
        return user;
    }

    public synchronized User user(String userId) {
        return userId != null ? users.get(userId) : null;
    }

    public synchronized User byUsername(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user as others look it up (bean.ContactsBean).
     */
    public synchronized Map<String, Object> profile(User user) {
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        profile.put("user_id", user.userId);
        profile.put("username", user.username);
        profile.put("nickname", user.nickname);
        profile.put("logo_id", "");
        profile.put("logo_url", "");
        return profile;
    }

    // region vaults

    /**
     * A new vault the user creates; is_public "1" personal, "2" shared.
     */
    public synchronized Map<String, Object> addVault(String userId, String name, String logoId,
                                                     String isPublic, String isDefault) {
        return addVault(userId, name, logoId, isPublic, isDefault, new ArrayList<String>());
    }

    /**
     * A new vault with these members (user ids of vault users other than its creator).
     */
    public synchronized Map<String, Object> addVault(String userId, String name, String logoId, String isPublic,
                                                     String isDefault, List<String> memberIds) {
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
        addMembers(vault, memberIds);
        vaults.put((String) vault.get("vault_id"), vault);
        noteVault("insert", vault, time);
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
     * Renames the vault (an empty name or logo keeps the old one) and changes its members: a new
     * member gets the vault, a removed one loses it and its passwords.
     */
    public synchronized Map<String, Object> updateVault(Map<String, Object> vault, String name, String logoId,
                                                        List<String> addIds, List<String> deleteIds) {
        String time = tick();
        for (String memberId : deleteIds) {
            User member = users.get(memberId);
            if (member != null && removeMember(vault, memberId)) {
                noteTo(member, "flush", "vault", vault, target(vault, null), time);
            }
        }
        List<String> added = addMembers(vault, addIds);
        if (name.length() > 0) {
            vault.put("vault_name", name);
        }
        if (logoId.length() > 0) {
            vault.put("logo_id", logoId);
        }
        vault.put("update_time", time);
        for (User user : users.values()) {
            if (sees(user.userId, vault)) {
                noteTo(user, added.contains(user.userId) ? "insert" : "update", "vault", vault,
                        target(vault, null), time);
            }
        }
        return vault;
    }

    /**
     * Deletes the vault and the passwords in it, for everyone who saw it.
     */
    public synchronized Map<String, Object> deleteVault(Map<String, Object> vault) {
        String time = tick();
        vault.put("is_delete", "1");
        vault.put("update_time", time);
        noteVault("flush", vault, time);
        for (Map<String, Object> password : passwords((String) vault.get("vault_id"))) {
            for (User user : users.values()) {
                if (user.references.containsKey(password.get("pwd_id"))) {
                    noteTo(user, "flush", "reference", view(user, password), target(vault, password), time);
                }
            }
            forget(password);
        }
        vaults.remove(vault.get("vault_id"));
        return vault;
    }

    /**
     * The member leaves the shared vault.
     */
    public synchronized Map<String, Object> leaveVault(User member, Map<String, Object> vault) {
        String time = tick();
        noteTo(member, "flush", "vault", vault, target(vault, null), time);
        removeMember(vault, member.userId);
        vault.put("update_time", time);
        noteVault("update", vault, time);
        return vault;
    }

    // endregion

    // region passwords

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
        password.put("urls", urlList);
        for (Object url : urls) {
            addUrl(password, url);
        }
        password.put("history", new ArrayList<Object>());
        password.put("shared_members", new ArrayList<Object>());
        passwords.put(pwdId, password);
        notePassword("insert", password, time);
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
     * The password in this vault if it is shared with the user (who does not see the vault), or
     * null.
     */
    public synchronized Map<String, Object> reference(User user, String vaultId, String pwdId) {
        Map<String, Object> password = password(vaultId, pwdId);
        return password != null && isReference(user, password) ? password : null;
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
     * The passwords of the vault as the user sees them.
     */
    public synchronized List<Map<String, Object>> passwords(User user, String vaultId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> password : passwords(vaultId)) {
            list.add(view(user, password));
        }
        return list;
    }

    /**
     * The password as this user sees it: its own collect mark, and for a password shared with the
     * user, is_reference "1" with the user's trash mark.
     */
    public synchronized Map<String, Object> view(User user, Map<String, Object> password) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(password);
        view.put("is_collect", user.collected.contains(password.get("pwd_id")) ? "1" : "0");
        if (isReference(user, password)) {
            Map<String, Object> reference = user.references.get(password.get("pwd_id"));
            view.put("is_reference", "1");
            view.put("is_delete", reference.get("is_delete"));
            view.put("shared_members", new ArrayList<Object>());
            String own = (String) reference.get("update_time");
            if (Long.parseLong(own) > Long.parseLong((String) password.get("update_time"))) {
                view.put("update_time", own);
            }
        }
        return view;
    }

    /**
     * Sets the user's collect mark ("1" or "0") on the password.
     */
    public synchronized Map<String, Object> collect(User user, Map<String, Object> password, String isCollect) {
        String time = tick();
        if ("1".equals(isCollect)) {
            user.collected.add((String) password.get("pwd_id"));
        } else {
            user.collected.remove(password.get("pwd_id"));
        }
        Map<String, Object> mark = new LinkedHashMap<String, Object>();
        mark.put("is_collect", isCollect);
        noteTo(user, "1".equals(isCollect) ? "set" : "unset", "classifier", mark,
                target(vaults.get(password.get("vault_id")), password), time);
        return view(user, password);
    }

    /**
     * Changes the password's fields (those given), its addresses (removed by url_id, changed by
     * url_id, added); a changed pwd_password puts the earlier one into its history.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> updatePassword(User user, Map<String, Object> password,
                                                           Map<String, String> fields, List<String> deleteUrlIds,
                                                           List<String> updateUrlIds, List<String> updateUrls,
                                                           List<String> addUrls) {
        String time = tick();
        String earlier = (String) password.get("pwd_password");
        if (fields.containsKey("pwd_password") && earlier != null && earlier.length() > 0
                && !earlier.equals(fields.get("pwd_password"))) {
            Map<String, Object> history = new LinkedHashMap<String, Object>();
            history.put("hs_id", nextId());
            history.put("pwd_id", password.get("pwd_id"));
            history.put("pwd_password", earlier);
            history.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            ((List<Object>) password.get("history")).add(history);
        }
        password.putAll(fields);
        List<Map<String, Object>> urls = (List<Map<String, Object>>) password.get("urls");
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (deleteUrlIds.contains(urls.get(i).get("url_id"))) {
                urls.remove(i);
            }
        }
        for (Map<String, Object> url : urls) {
            int at = updateUrlIds.indexOf(url.get("url_id"));
            if (at >= 0 && at < updateUrls.size()) {
                url.put("url", updateUrls.get(at));
            }
        }
        for (String url : addUrls) {
            addUrl(password, url);
        }
        password.put("update_time", time);
        notePassword("update", password, time);
        return view(user, password);
    }

    /**
     * Moves the password to another vault; those who saw it in the old vault lose it there, those
     * who see the new one get it.
     */
    public synchronized Map<String, Object> move(User user, Map<String, Object> password, Map<String, Object> vault) {
        String time = tick();
        notePassword("flush", password, time);
        password.put("vault_id", vault.get("vault_id"));
        password.put("update_time", time);
        notePassword("insert", password, time);
        return view(user, password);
    }

    /**
     * Moves the password to the trash (is_delete "1"); it is no longer shared.
     */
    public synchronized Map<String, Object> trash(Map<String, Object> password) {
        String time = tick();
        password.put("is_delete", "1");
        password.put("update_time", time);
        share(password, new ArrayList<String>(), memberIds(password), time);
        notePassword("update", password, time);
        return password;
    }

    /**
     * Takes the password back out of the trash.
     */
    public synchronized Map<String, Object> restore(User user, Map<String, Object> password) {
        String time = tick();
        password.put("is_delete", "0");
        password.put("update_time", time);
        notePassword("update", password, time);
        return view(user, password);
    }

    /**
     * Deletes the password for good.
     */
    public synchronized Map<String, Object> flush(Map<String, Object> password) {
        String time = tick();
        notePassword("flush", password, time);
        forget(password);
        return target(vaults.get(password.get("vault_id")), password);
    }

    /**
     * Deletes what is in the user's trash for good: its own passwords there and the shared ones
     * it put there.
     */
    public synchronized int flushTrash(User user) {
        int count = 0;
        for (Map<String, Object> password : new ArrayList<Map<String, Object>>(passwords.values())) {
            if (isReference(user, password)) {
                if ("1".equals(user.references.get(password.get("pwd_id")).get("is_delete"))) {
                    flushReference(user, password);
                    count++;
                }
            } else if ("1".equals(password.get("is_delete")) && sees(user.userId, vaults.get(password.get("vault_id")))) {
                flush(password);
                count++;
            }
        }
        return count;
    }

    // endregion

    // region sharing

    /**
     * Shares the password with the users added and no longer with those deleted (user ids).
     */
    public synchronized Map<String, Object> share(User user, Map<String, Object> password, List<String> addIds,
                                                  List<String> deleteIds) {
        String time = tick();
        share(password, addIds, deleteIds, time);
        password.put("update_time", time);
        notePassword("update", password, time);
        return view(user, password);
    }

    /**
     * The user puts the password shared with it into its trash ("1") or takes it back ("0").
     */
    public synchronized Map<String, Object> trashReference(User user, Map<String, Object> password, String isDelete) {
        String time = tick();
        Map<String, Object> reference = user.references.get(password.get("pwd_id"));
        reference.put("is_delete", isDelete);
        reference.put("update_time", time);
        noteTo(user, "update", "reference", view(user, password), target(vaults.get(password.get("vault_id")), password), time);
        return view(user, password);
    }

    /**
     * The user drops the password shared with it for good; it is no longer shared with the user.
     */
    public synchronized Map<String, Object> flushReference(User user, Map<String, Object> password) {
        String time = tick();
        List<String> ids = new ArrayList<String>();
        ids.add(user.userId);
        share(password, new ArrayList<String>(), ids, time);
        password.put("update_time", time);
        notePassword("update", password, time);
        return target(vaults.get(password.get("vault_id")), password);
    }

    // endregion

    // region reading

    /**
     * The first page of every password the user sees (its vaults' and those shared with it), as
     * passwords/get-all answers: page_token, max_page_no, passwords.
     */
    public synchronized Map<String, Object> firstPage(User user) {
        user.listing = new ArrayList<String>();
        for (Map<String, Object> password : passwords.values()) {
            if (isReference(user, password) || sees(user.userId, vaults.get(password.get("vault_id")))) {
                user.listing.add((String) password.get("pwd_id"));
            }
        }
        user.listingToken = user.userId + "-" + nextId();
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("page_token", user.listingToken);
        result.put("max_page_no", Math.max(1, (user.listing.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        result.put("passwords", page(user, user.listingToken, 0));
        return result;
    }

    /**
     * A page (from 0) of the user's listing of that page_token, or null when it is not the
     * user's last one.
     */
    public synchronized List<Map<String, Object>> page(User user, String token, int pageNo) {
        if (!user.listingToken.equals(token)) {
            return null;
        }
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        int end = Math.min(user.listing.size(), (pageNo + 1) * PAGE_SIZE);
        for (int i = Math.max(0, pageNo * PAGE_SIZE); i < end; i++) {
            Map<String, Object> password = passwords.get(user.listing.get(i));
            if (password != null) {
                page.add(view(user, password));
            }
        }
        return page;
    }

    /**
     * The server's clock now: the last_timestamp a client that has seen everything holds.
     */
    public synchronized String now() {
        return String.valueOf(clock);
    }

    /**
     * The user's log entries stamped after the timestamp, oldest first, as JSON texts; null when
     * the log no longer reaches back to it.
     */
    public synchronized List<Object> changesSince(User user, long since) {
        if (since < user.logStart) {
            return null;
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> change : user.log) {
            if ((Long) change.get("timestamp") > since) {
                list.add(Json.write(change.get("entry")));
            }
        }
        return list;
    }

    // endregion

    private boolean sees(String userId, Map<String, Object> vault) {
        if (vault == null) {
            return false;
        }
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

    private boolean isReference(User user, Map<String, Object> password) {
        return user.references.containsKey(password.get("pwd_id"))
                && !sees(user.userId, vaults.get(password.get("vault_id")));
    }

    /**
     * Adds the vault users among the ids (not the creator, not yet members) as members; returns
     * those added.
     */
    @SuppressWarnings("unchecked")
    private List<String> addMembers(Map<String, Object> vault, List<String> ids) {
        List<String> added = new ArrayList<String>();
        for (String id : ids) {
            if (users.containsKey(id) && !sees(id, vault)) {
                Map<String, Object> member = new LinkedHashMap<String, Object>();
                member.put("user_id", id);
                ((List<Object>) vault.get("members")).add(member);
                added.add(id);
            }
        }
        return added;
    }

    private boolean removeMember(Map<String, Object> vault, String userId) {
        List<?> members = (List<?>) vault.get("members");
        for (int i = 0; i < members.size(); i++) {
            if (userId.equals(((Map<?, ?>) members.get(i)).get("user_id"))) {
                members.remove(i);
                return true;
            }
        }
        return false;
    }

    private List<String> memberIds(Map<String, Object> password) {
        List<String> ids = new ArrayList<String>();
        for (Object member : (List<?>) password.get("shared_members")) {
            ids.add((String) ((Map<?, ?>) member).get("user_id"));
        }
        return ids;
    }

    /**
     * Shares the password with the vault users added (who don't see its vault) and no longer with
     * those deleted, who lose it.
     */
    @SuppressWarnings("unchecked")
    private void share(Map<String, Object> password, List<String> addIds, List<String> deleteIds, String time) {
        String pwdId = (String) password.get("pwd_id");
        List<Object> members = (List<Object>) password.get("shared_members");
        for (String id : deleteIds) {
            User user = users.get(id);
            if (user != null && user.references.containsKey(pwdId)) {
                noteTo(user, "flush", "reference", view(user, password), target(vaults.get(password.get("vault_id")), password), time);
                user.references.remove(pwdId);
            }
            int at = memberIds(password).indexOf(id);
            if (at >= 0) {
                members.remove(at);
            }
        }
        for (String id : addIds) {
            User user = users.get(id);
            if (user != null && !user.references.containsKey(pwdId) && !sees(id, vaults.get(password.get("vault_id")))) {
                Map<String, Object> reference = new LinkedHashMap<String, Object>();
                reference.put("is_delete", "0");
                reference.put("update_time", time);
                user.references.put(pwdId, reference);
                Map<String, Object> member = new LinkedHashMap<String, Object>();
                member.put("user_id", id);
                members.add(member);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addUrl(Map<String, Object> password, Object url) {
        if (url instanceof String && ((String) url).length() > 0) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("url", url);
            item.put("url_id", nextId());
            item.put("pwd_id", password.get("pwd_id"));
            ((List<Object>) password.get("urls")).add(item);
        }
    }

    private void forget(Map<String, Object> password) {
        passwords.remove(password.get("pwd_id"));
        for (User user : users.values()) {
            user.collected.remove(password.get("pwd_id"));
            user.references.remove(password.get("pwd_id"));
        }
    }

    /**
     * The SyncResult target: the vault, and the password when there is one.
     */
    private static Map<String, Object> target(Map<String, Object> vault, Map<String, Object> password) {
        Map<String, Object> target = new LinkedHashMap<String, Object>();
        target.put("vault_id", vault != null ? vault.get("vault_id") : password.get("vault_id"));
        if (password != null) {
            target.put("pwd_id", password.get("pwd_id"));
        }
        return target;
    }

    /**
     * Writes the change to the log of everyone who sees the vault.
     */
    private void noteVault(String action, Map<String, Object> vault, String time) {
        for (User user : users.values()) {
            if (sees(user.userId, vault)) {
                noteTo(user, action, "vault", vault, target(vault, null), time);
            }
        }
    }

    /**
     * Writes the change to the log of everyone who sees the password: as "password" to those who
     * see its vault, as "reference" to those it is shared with; each gets the password as it sees
     * it.
     */
    private void notePassword(String action, Map<String, Object> password, String time) {
        Map<String, Object> vault = vaults.get(password.get("vault_id"));
        for (User user : users.values()) {
            if (sees(user.userId, vault)) {
                noteTo(user, action, "password", view(user, password), target(vault, password), time);
            } else if (user.references.containsKey(password.get("pwd_id"))) {
                noteTo(user, action, "reference", view(user, password), target(vault, password), time);
            }
        }
    }

    /**
     * Writes one change (content as JSON text, as SyncResult holds it) to the user's log, which
     * keeps the latest LOG_LIMIT.
     */
    private void noteTo(User user, String action, String type, Map<String, Object> content,
                        Map<String, Object> target, String time) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("action", action);
        entry.put("type", type);
        entry.put("content", Json.write(content));
        entry.put("target", target);
        Map<String, Object> change = new LinkedHashMap<String, Object>();
        change.put("timestamp", Long.parseLong(time));
        change.put("entry", entry);
        user.log.add(change);
        while (user.log.size() > LOG_LIMIT) {
            user.logStart = (Long) user.log.remove(0).get("timestamp");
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
