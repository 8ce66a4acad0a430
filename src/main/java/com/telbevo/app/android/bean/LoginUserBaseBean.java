package com.telbevo.app.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of Login_First: the session token, the account's keys and tags, its gesture state
 * ("YES" when one is registered), its face, voice and trusted Wi-Fi data and the switch that picks
 * the verification mode (3 face, 4 voice).
 */
public class LoginUserBaseBean {
    private String flag;
    private String error_code;
    private String token;
    private String keys;
    private String tags;
    private String gesture;
    private String face;
    /**
     * "switch" is a Java keyword, so the JSON key is mapped onto switchMode.
     */
    @SerializedName("switch")
    private int switchMode;
    /**
     * Gson leaves voice and wifi null when their keys are absent.
     */
    private VoiceBean voice;
    private List<WifiBean> wifi;

    public String getFlag() {
        return flag;
    }

    public String getError_code() {
        return error_code;
    }

    public String getToken() {
        return token;
    }

    public String getKeys() {
        return keys;
    }

    public String getTags() {
        return tags;
    }

    public String getGesture() {
        return gesture;
    }

    public String getFace() {
        return face;
    }

    public int getSwitch() {
        return switchMode;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public List<WifiBean> getWifi() {
        return wifi;
    }
}
