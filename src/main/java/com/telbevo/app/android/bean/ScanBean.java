/*
 * Result of a local QR scan: flag, error fields, ctime, qrcodeid, logoid and gid, all public
 * strings with no accessors.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

/**
 * 本地二维码扫描返回数据类
 */
public class ScanBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String flag;
    public String error_code;
    public String error_msg;
    public String ctime;
    public String qrcodeid;
    public String logoid;
    public String gid;

}
