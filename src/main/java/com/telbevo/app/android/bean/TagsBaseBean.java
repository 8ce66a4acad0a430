/*
 * Same TagBean data list as PinInfoBase, but extends BaseBean; data stays null until setData is
 * called.
 */
package com.telbevo.app.android.bean;

import java.util.ArrayList;

/**
 * 标签基类bean
 */
public class TagsBaseBean extends BaseBean {
    private static final long serialVersionUID = 1;
    private ArrayList<TagBean> data;
    public ArrayList<TagBean> getData() {
        return data;
    }
    public void setData(ArrayList<TagBean> data) {
        this.data = data;
    }
}
