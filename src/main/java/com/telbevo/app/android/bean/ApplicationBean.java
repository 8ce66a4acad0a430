/*
 * Serializable record of one application's logo, name, help and OTP name, all strings; toString
 * prints all four.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class ApplicationBean implements Serializable {

    private static final long serialVersionUID = 200014242877788550L;
    // 应用logo
    public String applogo;
    // 应用名称
    public String appname;
    // 应用使用手册
    public String help;
    // 应用中OTP名称
    public String otpname;

    @Override
    public String toString() {
        return "ApplicationBean [applogo=" + applogo + ", appname=" + appname + ", help=" + help + ", otpname=" + otpname + "]";
    }

}
