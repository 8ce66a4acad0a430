/*
 * Wraps a list of row beans behind a getter and setter, and implements raw Comparable.
 */
package com.telbevo.app.android.bean;

import java.util.ArrayList;

public class ListGotpForWearForMainActivityListBean implements Comparable{

    private ArrayList<ListGotpForWearForMainActivityBean> data;


    public ArrayList<ListGotpForWearForMainActivityBean> getData() {
        return data;
    }

    public void setData(ArrayList<ListGotpForWearForMainActivityBean> data) {
        this.data = data;
    }

    /**
     * Returns 0 for any argument, so every instance compares equal.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
