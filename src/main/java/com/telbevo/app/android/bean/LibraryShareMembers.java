/*
 * Pairs a lib_id with a user_id, both strings; Gson fills these as the members list inside
 * LibraryBeanItem.
 */
package com.telbevo.app.android.bean;

public class LibraryShareMembers extends BaseBean {

    private String lib_id;

    private String user_id;

    public String getLib_id() {
        return lib_id;
    }

    public void setLib_id(String lib_id) {
        this.lib_id = lib_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
