/*
 * Mutable row object holding one entry's strings, two flags and a tag list, built either empty for
 * the setters to fill or as a title row through the three-argument constructor. Nothing here
 * checks or derives values: every getter returns the field as stored, and the tags list is shared
 * by reference rather than copied.
 */
package com.telbevo.app.android.bean;

import java.util.ArrayList;

public class ListGotpForWearForMainActivityBean{
    private String gid;
    private String issuer;
    private String user;
    private String secret;
    private String sorftime;
    private String createtime;
    private String top;
    private String qrcode;
    private String pin;
    private String logoid;
    private String logourl;
    /**
     * Both flags start false, so a bean made with the empty constructor is a normal, non-title row
     * until setHotp or setTitle is called.
     */
    private boolean isHotp = false;
    private boolean isTitle = false;
    private String sortLetters;
    /**
     * Stays null until setTags is called, so callers must check before iterating.
     */
    private ArrayList<TagBean> tags;
    private String email;
    public ListGotpForWearForMainActivityBean() {
    }

    /**
     * Title-row constructor: sets only user, sortLetters and isTitle, leaving every other field
     * null and isHotp false.
     */
    public ListGotpForWearForMainActivityBean(String user, String sortLetters,boolean isTitle) {
        this.user = user;
        this.sortLetters = sortLetters;
        this.isTitle = isTitle;
    }


    public String getCreatetime() {
        return createtime;
    }

    public String getEmail() {
        return email;
    }

    public String getGid() {
        return gid;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getLogoid() {
        return logoid;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getPin() {
        return pin;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getSecret() {
        return secret;
    }

    public String getSorftime() {
        return sorftime;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public ArrayList<TagBean> getTags() {
        return tags;
    }


    public String getTop() {
        return top;
    }

    public String getUser() {
        return user;
    }

    /**
     * The boolean accessors follow the is/set pattern, so bean tools see the properties as hotp
     * and title rather than isHotp and isTitle.
     */
    public boolean isHotp() {
        return isHotp;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHotp(boolean hotp) {
        isHotp = hotp;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setLogoid(String logoid) {
        this.logoid = logoid;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSorftime(String sorftime) {
        this.sorftime = sorftime;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getTags.
     */
    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
