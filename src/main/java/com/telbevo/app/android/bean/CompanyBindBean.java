/*
 * Holds an int err, a signature and two message strings, filled from JSON by objectFromData and
 * exposed by plain getters and setters.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class CompanyBindBean implements Serializable{

    private int err;
    private String signature;
    private String err_msg;
    private String ret_msg;

    /**
     * Gson maps JSON keys onto field names, so renaming a field breaks parsing; absent keys leave
     * err at 0 and the strings null.
     */
    public static CompanyBindBean objectFromData(String str) {

        return new Gson().fromJson(str, CompanyBindBean.class);
    }



    public int getErr() {
        return err;
    }

    public String getSignature() {
        return signature;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }
}
