/*
 * Plain carrier of seven text fields describing a one-time-code account, filled through setters
 * and read back through getters. Unlike the Event_ classes, its setters return nothing, and no
 * constructor sets the inherited type. So type stays null unless the sender assigns it before
 * posting.
 */
package com.telbevo.app.android.eventbus;

/**
 * A one-time-code account the server has just registered, to be stored and listed.
 */
public class AddOtpEvent extends BaseEvent {

    private String gid;
    private String siteName;
    private String accountName;
    private String keyUri;
    private String logoId;
    private String secret;
    private String createTime;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getKeyUri() {
        return keyUri;
    }

    public void setKeyUri(String keyUri) {
        this.keyUri = keyUri;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
