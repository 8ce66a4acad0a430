/*
 * Holds an int err and three strings parsed from JSON by objectFromData, with plain getters and
 * setters and no Serializable support.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

public class CompanyResultBean {

    private int err;
    private String err_msg;
    private String signature;
    private String ret_msg;

    /**
     * Builds a new Gson per call; null or empty input returns null, malformed JSON throws
     * JsonSyntaxException, and keys must equal the field names.
     */
    public static CompanyResultBean objectFromData(String str) {

        return new Gson().fromJson(str, CompanyResultBean.class);
    }


    public int getErr() {
        return err;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public String getSignature() {
        return signature;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

}
