/*
 * Holds one history record decoded from JSON by Gson, with hs_id, pwd_id, pwd_password and
 * create_time all kept as Strings. ListPsdBean keeps a list of these in its history field, and
 * Gson fills that list with this type. Keys missing from the JSON leave their fields null.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

public class PasswordHistory extends BaseBean {

    private String create_time;
    private String pwd_password;
    private String hs_id;
    private String pwd_id;

    public static PasswordHistory objectFromData(String str) {

        return new Gson().fromJson(str, PasswordHistory.class);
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
