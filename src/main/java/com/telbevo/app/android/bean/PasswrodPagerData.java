/*
 * Holds one password entry parsed from JSON by Gson. It carries account, password, salt, notes,
 * vault, creator and logo identifiers, three int flags, two timestamps, and three nested lists:
 * URLs, shared members and earlier password history. Each objectFromData call builds a new Gson,
 * which matches JSON keys to field names exactly, so the snake_case names here must equal the
 * server keys. The nested SharedMembersEntity and HistoryEntity follow the same pattern for their
 * own items. The accessors only read and write the fields, and list getters hand back the stored
 * reference itself.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.util.List;

public class PasswrodPagerData extends BaseBean {

    private String logo_url;
    private String pwd_account;
    /**
     * Gson leaves an int at 0 when its key is missing, so a missing is_reference cannot be told
     * apart from an explicit 0; is_collect and is_delete behave the same way.
     */
    private int is_reference;
    private String pwd_password;
    private String vault_creator_id;
    private String vault_id;
    private String pwd_name;
    /**
     * Timestamps are kept as strings, and a numeric JSON value is stored as its text, so comparing
     * two of them compares text unless they are parsed first.
     */
    private String create_time;
    private int is_collect;
    private int is_delete;
    private String pwd_notes;
    private String creator_id;
    private String logo_id;
    private String pwd_salt;
    private String pwd_id;
    private String update_time;

    /**
     * Stays null rather than empty when the JSON has no urls key, and the same holds for
     * shared_members and history, so callers must check for null before iterating.
     */
    private List<PasswordUrlBean> urls;
    private List<SharedMembersEntity> shared_members;

    /**
     * Returns null for a null input string and throws Gson's JsonSyntaxException on malformed
     * JSON; fields absent from the JSON keep their Java defaults.
     */
    public static PasswrodPagerData objectFromData(String str) {
        return new Gson().fromJson(str, PasswrodPagerData.class);
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getPwd_account() {
        return pwd_account;
    }

    public void setPwd_account(String pwd_account) {
        this.pwd_account = pwd_account;
    }

    public int getIs_reference() {
        return is_reference;
    }

    public void setIs_reference(int is_reference) {
        this.is_reference = is_reference;
    }

    public String getPwd_password() {
        return pwd_password;
    }

    public void setPwd_password(String pwd_password) {
        this.pwd_password = pwd_password;
    }

    public String getVault_creator_id() {
        return vault_creator_id;
    }

    public void setVault_creator_id(String vault_creator_id) {
        this.vault_creator_id = vault_creator_id;
    }

    public String getVault_id() {
        return vault_id;
    }

    public void setVault_id(String vault_id) {
        this.vault_id = vault_id;
    }

    public String getPwd_name() {
        return pwd_name;
    }

    public void setPwd_name(String pwd_name) {
        this.pwd_name = pwd_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public String getPwd_notes() {
        return pwd_notes;
    }

    public void setPwd_notes(String pwd_notes) {
        this.pwd_notes = pwd_notes;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getLogo_id() {
        return logo_id;
    }

    public void setLogo_id(String logo_id) {
        this.logo_id = logo_id;
    }

    public String getPwd_salt() {
        return pwd_salt;
    }

    public void setPwd_salt(String pwd_salt) {
        this.pwd_salt = pwd_salt;
    }

    public String getPwd_id() {
        return pwd_id;
    }

    public void setPwd_id(String pwd_id) {
        this.pwd_id = pwd_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public List<PasswordUrlBean> getUrls() {
        return urls;
    }

    public void setUrls(List<PasswordUrlBean> urls) {
        this.urls = urls;
    }

    public List<SharedMembersEntity> getShared_members() {
        return shared_members;
    }

    public void setShared_members(List<SharedMembersEntity> shared_members) {
        this.shared_members = shared_members;
    }

    /**
     * It is declared apart from the other fields but is parsed the same way, because Gson matches
     * by name and ignores declaration order.
     */
    private List<HistoryEntity> history;

    public List<HistoryEntity> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryEntity> history) {
        this.history = history;
    }

    /**
     * One element of shared_members, pairing a password id with a vault creator id; Gson builds
     * these while parsing the parent, and objectFromData parses one such object on its own.
     */
    public static class SharedMembersEntity {
        private String pwd_id;
        private String vault_creator_id;

        public static SharedMembersEntity objectFromData(String str) {
            return new Gson().fromJson(str, SharedMembersEntity.class);
        }

        public String getPwd_id() {
            return pwd_id;
        }

        public void setPwd_id(String pwd_id) {
            this.pwd_id = pwd_id;
        }

        public String getVault_creator_id() {
            return vault_creator_id;
        }

        public void setVault_creator_id(String vault_creator_id) {
            this.vault_creator_id = vault_creator_id;
        }
    }

    /**
     * One element of history, holding a past pwd_password with its create_time, the owning pwd_id
     * and its own hs_id; the list keeps the order of the JSON array.
     */
    public static class HistoryEntity {
        private String pwd_id;
        private String pwd_password;
        private String create_time;
        private String hs_id;

        public static HistoryEntity objectFromData(String str) {
            return new Gson().fromJson(str, HistoryEntity.class);
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getPwd_password() {
            return pwd_password;
        }

        public void setPwd_password(String pwd_password) {
            this.pwd_password = pwd_password;
        }

        public String getHs_id() {
            return hs_id;
        }

        public void setHs_id(String hs_id) {
            this.hs_id = hs_id;
        }

        public String getPwd_id() {
            return pwd_id;
        }

        public void setPwd_id(String pwd_id) {
            this.pwd_id = pwd_id;
        }
    }
}
