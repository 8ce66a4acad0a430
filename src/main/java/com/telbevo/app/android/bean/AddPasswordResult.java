/*
 * Serializable holder of six public string fields with no logic apart from a toString that prints
 * each one quoted.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class AddPasswordResult implements Serializable {
    private static final long serialVersionUID=-3312175761108912110L;

    public String flag;
    public String error_code;
    public String error_msg;
    public String uuid;
    public String url_id;
    public String logo;
    /**
     * Null fields print as 'null' inside the quotes, because string concatenation turns null into
     * the text null.
     */
    @Override
    public String toString() {
        return "AddPasswordResult{" +
                "flag='" + flag + '\'' +
                ", error_code='" + error_code + '\'' +
                ", error_msg='" + error_msg + '\'' +
                ", uuid='" + uuid + '\'' +
                ", url_id='" + url_id + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }
}
