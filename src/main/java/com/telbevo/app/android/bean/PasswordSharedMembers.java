/*
 * Pairs a pwd_id with a vault_creator_id, both Strings, decoded from JSON by Gson through
 * objectFromData. Keys missing from the JSON leave the fields null, and malformed JSON makes Gson
 * throw JsonSyntaxException.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

public class PasswordSharedMembers extends BaseBean {

    private String pwd_id;
    private String vault_creator_id;

    public static PasswordSharedMembers objectFromData(String str) {

        return new Gson().fromJson(str, PasswordSharedMembers.class);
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
