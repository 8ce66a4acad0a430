/*
 * Serializable holder of a public list of ShareLibrary items named Data plus flag, error_code and
 * error_msg strings, with no logic besides toString.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;
import java.util.List;

public class MyShareListResult  implements Serializable{
    private static final long serialVersionUID=-3312175761108912110L;

    public List<ShareLibrary> Data;
    public String flag;
    public String error_code;
    public String error_msg;

    /**
     * Data is printed through the list's toString, or as null when it is unset.
     */
    @Override
    public String toString() {
        return "PasswrodListResult{" +
                "flag='" + flag + '\'' +
                ", error_code='" + error_code + '\'' +
                ", error_msg='" + error_msg + '\'' +
                ", Data=" + Data +
                '}';
    }
}
