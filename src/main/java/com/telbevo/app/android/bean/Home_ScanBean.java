/*
 * Serializable set of public fields: auth_type is the only int and defaults to 0, while the rest
 * are strings left null until assigned.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

/**
 * 扫描结束跳转认证界面的bean，需要上个界面传递appkey once applogo appname
 */
public class Home_ScanBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;

    public String flag;

    public String error_code;

    public String error_msg;

    public String appkey;

    public String once;

    public String appname;

    public String applogo;

    public int auth_type;
}
