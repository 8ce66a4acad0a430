/*
 * Serializable holder of four public string fields, flag, error_code, error_msg and uuid; its only
 * method is a toString that prints each value quoted, with null shown as 'null'.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class AddShareLibraryResult implements Serializable{
    private static final long serialVersionUID=-3312175761108912110L;

    public String flag;
    public String error_code;
    public String error_msg;
    public String uuid;

    @Override
    public String toString() {
        return "AddShareLibraryResult{" +
                "flag='" + flag + '\'' +
                ", error_code='" + error_code + '\'' +
                ", error_msg='" + error_msg + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
