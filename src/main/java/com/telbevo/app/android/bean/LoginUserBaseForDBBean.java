package com.telbevo.app.android.bean;

/**
 * The part of a login reply kept with the account in the local database, stored as its JSON.
 */
public class LoginUserBaseForDBBean {
    /**
     * Only tags is kept; every other reply field is dropped when this is stored.
     */
    private String tags;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
