/*
 * Holds one password entry decoded from JSON by Gson, plus two further fields, logo_url and
 * sortLetters, and gives entries an order for sorted display. objectFromData builds an instance
 * from a JSON string. Gson matches each JSON key to the field with the same name, so renaming a
 * field silently stops it from being filled. Gson fills the nested lists with LibraryShareMembers,
 * PasswordHistory and PasswordUrlBean elements because it reads the generic field types. Set
 * sortLetters on every entry before sorting a list of them, because compareTo reads it without a
 * null check.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * Comparable is implemented raw, so compareTo takes Object and casts it, and passing anything
 * other than a ListPsdBean throws ClassCastException.
 */
public class ListPsdBean extends BaseBean implements Comparable {

    /**
     * Every scalar field, including the is_* flags, ids and timestamps, is a String kept exactly
     * as received, and this class does no parsing or validation of it.
     */
    private String pwd_account;
    private String pwd_password;
    private String is_delete;
    private String is_reference;
    private String creator_id;
    private String logo_id;
    private String pwd_salt;
    private String pwd_notes;
    private String pwd_id;
    private String is_collect;
    private String update_time;
    private String pwd_name;
    private String vault_id;
    private String create_time;
    /**
     * These three lists stay null when the JSON omits their keys, so code that iterates them has
     * to check for null first.
     */
    private List<LibraryShareMembers> shared_members;
    private List<PasswordHistory> history;
    private List<PasswordUrlBean> urls;

    /**
     * Gson fills these only from JSON keys with the same names, and otherwise only the setters set
     * them; compareTo depends on sortLetters.
     */
    private String logo_url;
    private String sortLetters;

    @Override
    public String toString() {
        // Prints every field, and the nested lists through their elements' own toString.
        return "ListPsdBean{" +
                "pwd_account='" + pwd_account + '\'' +
                ", pwd_password='" + pwd_password + '\'' +
                ", is_delete='" + is_delete + '\'' +
                ", is_reference='" + is_reference + '\'' +
                ", creator_id='" + creator_id + '\'' +
                ", logo_id='" + logo_id + '\'' +
                ", pwd_salt='" + pwd_salt + '\'' +
                ", pwd_notes='" + pwd_notes + '\'' +
                ", pwd_id='" + pwd_id + '\'' +
                ", is_collect='" + is_collect + '\'' +
                ", update_time='" + update_time + '\'' +
                ", pwd_name='" + pwd_name + '\'' +
                ", urls=" + urls +
                ", vault_id='" + vault_id + '\'' +
                ", create_time='" + create_time + '\'' +
                ", shared_members=" + shared_members +
                ", history=" + history +
                ", logo_url='" + logo_url + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    /**
     * A new Gson is created on each call. Malformed JSON makes Gson throw JsonSyntaxException, and
     * keys missing from the JSON leave their fields null.
     */
    public static ListPsdBean objectFromData(String str) {

        return new Gson().fromJson(str, ListPsdBean.class);
    }

    public String getPwd_account() {
        return pwd_account;
    }

    public void setPwd_account(String pwd_account) {
        this.pwd_account = pwd_account;
    }

    public String getPwd_password() {
        return pwd_password;
    }

    public void setPwd_password(String pwd_password) {
        this.pwd_password = pwd_password;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getIs_reference() {
        return is_reference;
    }

    public void setIs_reference(String is_reference) {
        this.is_reference = is_reference;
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

    public String getPwd_notes() {
        return pwd_notes;
    }

    public void setPwd_notes(String pwd_notes) {
        this.pwd_notes = pwd_notes;
    }

    public String getPwd_id() {
        return pwd_id;
    }

    public void setPwd_id(String pwd_id) {
        this.pwd_id = pwd_id;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getPwd_name() {
        return pwd_name;
    }

    public void setPwd_name(String pwd_name) {
        this.pwd_name = pwd_name;
    }

    public String getVault_id() {
        return vault_id;
    }

    public void setVault_id(String vault_id) {
        this.vault_id = vault_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<LibraryShareMembers> getShared_members() {
        return shared_members;
    }

    public void setShared_members(List<LibraryShareMembers> shared_members) {
        this.shared_members = shared_members;
    }

    public List<PasswordHistory> getHistory() {
        return history;
    }

    public void setHistory(List<PasswordHistory> history) {
        this.history = history;
    }

    public List<PasswordUrlBean> getUrls() {
        return urls;
    }

    public void setUrls(List<PasswordUrlBean> urls) {
        this.urls = urls;
    }

    public static class SharedMembersEntity {
        public static SharedMembersEntity objectFromData(String str) {

            return new Gson().fromJson(str, SharedMembersEntity.class);
        }


    }


    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }


    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Entries tagged "#" sort after everything else, and the rest sort by plain String order. Two
     * "#" entries compare as equal. A null sortLetters on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        // A null argument passes this cast and then throws NullPointerException at the field
        // access below.
        ListPsdBean pininfo = (ListPsdBean) another;
        if (sortLetters.equals("#")) {
            return pininfo.sortLetters.equals("#") ? 0 : 1;
        } else if (pininfo.sortLetters.equals("#")) {
            return -1;
        } else {
            // String.compareTo compares UTF-16 code units, so case matters: "Z" (90) sorts before
            // "a" (97).
            return sortLetters.compareTo(pininfo.getSortLetters());
        }
    }
}
