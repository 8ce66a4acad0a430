/*
 * Holds one URL record linked to a password by pwd_id, built from JSON by objectFromData with
 * fields named after the JSON keys.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

public class PasswordUrlBean {
    private String url;
    private String url_id;
    private String pwd_id;

    /**
     * Gson returns null for null or empty text and throws JsonSyntaxException for malformed text.
     */
    public static PasswordUrlBean objectFromData(String str) {
        return new Gson().fromJson(str, PasswordUrlBean.class);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_id() {
        return url_id;
    }

    public void setUrl_id(String url_id) {
        this.url_id = url_id;
    }

    public String getPwd_id() {
        return pwd_id;
    }

    public void setPwd_id(String pwd_id) {
        this.pwd_id = pwd_id;
    }
}
