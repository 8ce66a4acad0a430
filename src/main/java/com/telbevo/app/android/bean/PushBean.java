/*
 * Parses a push response from JSON with Gson into a flag, an error code and message, and a list of
 * MsgsEntity items. Each MsgsEntity describes one pushed message with user, application, action,
 * IP, id and timestamp strings. Each objectFromData call creates a new Gson and matches JSON keys
 * to the field names exactly. Both classes implement Serializable so a parsed result can be stored
 * whole, but neither declares serialVersionUID, so the JVM derives one from the class shape.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class PushBean implements Serializable {
    private String error_code;
    /**
     * Defaults to 0 when the JSON has no flag key; a non-numeric flag value makes Gson throw
     * instead.
     */
    private int flag;
    private String error_msg;
    /**
     * Null, not empty, when the response has no msgs key.
     */
    private List<MsgsEntity> msgs;

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getError_code() {
        return error_code;
    }

    /**
     * Returns null for a null string and throws JsonSyntaxException for malformed JSON.
     */
    public static PushBean objectFromData(String str) {

        return new Gson().fromJson(str, PushBean.class);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsgs(List<MsgsEntity> msgs) {
        this.msgs = msgs;
    }

    public int getFlag() {
        return flag;
    }

    public List<MsgsEntity> getMsgs() {
        return msgs;
    }

    /**
     * Every field, including id and timestamp, is a String, so Gson stores a numeric JSON value as
     * its text and ordering by timestamp compares text unless it is parsed first.
     */
    public static class MsgsEntity implements Serializable {

        private String username;
        private String authtype;
        private String applogo;
        private String appid;
        private String action;
        private String ip;
        private String appname;
        private String banduser;
        private String id;
        private String timestamp;

        /**
         * Parses a single message object without its enclosing PushBean.
         */
        public static MsgsEntity objectFromData(String str) {

            return new Gson().fromJson(str, MsgsEntity.class);
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setAuthtype(String authtype) {
            this.authtype = authtype;
        }

        public void setApplogo(String applogo) {
            this.applogo = applogo;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public void setBanduser(String banduser) {
            this.banduser = banduser;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public String getAuthtype() {
            return authtype;
        }

        public String getApplogo() {
            return applogo;
        }

        public String getAppid() {
            return appid;
        }

        public String getAction() {
            return action;
        }

        public String getIp() {
            return ip;
        }

        public String getAppname() {
            return appname;
        }

        public String getBanduser() {
            return banduser;
        }

        public String getId() {
            return id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
