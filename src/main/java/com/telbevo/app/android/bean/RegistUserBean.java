/*
 * Holds the registration response as public strings error_code, error_msg and flag, read and
 * written directly with no accessors.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

/**
 * 用户注册返回参数
 */

public class RegistUserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String error_code;
    public String error_msg;
    public String flag;


}
