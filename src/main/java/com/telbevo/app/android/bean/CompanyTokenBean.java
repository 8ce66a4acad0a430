/*
 * Holds client_key, pubkey and token strings read from JSON by objectFromData, with getters and
 * setters that store and return the values unchanged.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class CompanyTokenBean implements Serializable{

    private String client_key;
    private String pubkey;
    private String token;

    /**
     * Keys are matched to field names; keys the JSON lacks stay null, and null or empty input
     * returns null.
     */
    public static CompanyTokenBean objectFromData(String str) {

        return new Gson().fromJson(str, CompanyTokenBean.class);
    }



    public String getClient_key() {
        return client_key;
    }

    public String getPubkey() {
        return pubkey;
    }

    public String getToken() {
        return token;
    }

    public void setClient_key(String client_key) {
        this.client_key = client_key;
    }

    public void setPubkey(String pubkey) {
        this.pubkey = pubkey;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
