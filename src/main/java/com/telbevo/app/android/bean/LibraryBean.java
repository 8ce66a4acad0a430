/*
 * Gson model of two lists of LibraryBeanItem, as_creator and as_member. objectFromData fills them
 * by field name, and a list whose key is missing stays null rather than empty, so a caller
 * iterating it must check for null first.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 帐号库BEAN
 */
public class LibraryBean extends BaseBean {

    private List<LibraryBeanItem> as_creator;

    private List<LibraryBeanItem> as_member;


    public static LibraryBean objectFromData(String str) {

        return new Gson().fromJson(str, LibraryBean.class);
    }

    public List<LibraryBeanItem> getAs_creator() {
        return as_creator;
    }

    public void setAs_creator(List<LibraryBeanItem> as_creator) {
        this.as_creator = as_creator;
    }

    public List<LibraryBeanItem> getAs_member() {
        return as_member;
    }

    public void setAs_member(List<LibraryBeanItem> as_member) {
        this.as_member = as_member;
    }
}
