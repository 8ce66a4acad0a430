/*
 * Adds a list of ApplicationBean to the fields inherited from BaseResponse in this package; its
 * toString prints only the list.
 */
package com.telbevo.app.android.bean;

import java.util.List;

public class AddApplicationResponse extends BaseResponse {

    private static final long serialVersionUID = -200001627287676611L;
    public List<ApplicationBean> apps;

    @Override
    public String toString() {
        return "AddApplicationResponse [apps=" + apps + "]";
    }
}
