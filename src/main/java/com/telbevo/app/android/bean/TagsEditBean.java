/*
 * Holds public flag, error_code and error_msg strings alongside two private TagBean lists, tags
 * and alltags, each reached through a getter and setter; the status strings can also be read
 * directly as fields.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TagsEditBean implements Serializable{
    private static final long serialVersionUID = 1L;
    public String error_code;
    public String flag;
    public String error_msg;
    /**
     * Both lists stay null until set, and the setters keep the caller's list object rather than a
     * copy.
     */
    private ArrayList<TagBean> tags;
    private ArrayList<TagBean> alltags;

    public ArrayList<TagBean> getAlltags() {
        return alltags;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getFlag() {
        return flag;
    }

    public ArrayList<TagBean> getTags() {
        return tags;
    }

    public void setAlltags(ArrayList<TagBean> alltags) {
        this.alltags = alltags;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }
}
