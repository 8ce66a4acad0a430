/*
 * Plain holder of public fields: Strings prefixed password, a String array passwordurl, an
 * isCollect flag and a permission String.
 */
package com.telbevo.app.android.bean;

public class PasswordBoxDetailBean extends BaseBean {

    public String uuid;
    public String passwordicon;
    public String passwordbelong;
    public String passworduser;
    public String passwordpwd;
    public String passwordname;
    public String[] passwordurl;
    public String passwordnote;
    public boolean isCollect;
    public String permission;

}
