/*
 * Holds the version response: error fields and flag, plus download, lastest, old, summary, update
 * and type, all public strings taken as given.
 */
package com.telbevo.app.android.bean;

public class VersionBean extends BaseBean {
    public String error_code;
    public String error_msg;
    public String flag;
    public String download;
    public String lastest;
    public String old;
    public String summary;
    public String update;
    public String type;
}
