/*
 * Serializable holder for one ArrayList of TagBean under data, which stays null until set;
 * serializing a non-empty list succeeds only if each TagBean is itself serializable.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PinInfoBase implements Serializable {
    private static final long serialVersionUID = 1;
    private ArrayList<TagBean> data;
    public ArrayList<TagBean> getData() {
        return data;
    }
    public void setData(ArrayList<TagBean> data) {
        this.data = data;
    }
}
