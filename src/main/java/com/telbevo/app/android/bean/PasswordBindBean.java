package com.telbevo.app.android.bean;

/**
 * The decrypted result of the vault's user bind call: the user's profile on the vault service.
 * Gson fills the fields by the JSON keys.
 */
public class PasswordBindBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * All values stay text, the timestamp included; missing keys stay null.
     */
    private String user_id;
    private String nickname;
    private String logo_url;
    private String logo_id;
    private String sys_log_id;
    private String last_timestamp;

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getLogo_id() {
        return logo_id;
    }

    public String getSys_log_id() {
        return sys_log_id;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }
}
