/*
 * Plain holder of uuid, name, url and icon Strings and an isPerson flag, all in public fields.
 */
package com.telbevo.app.android.bean;

public class PasswordBoxBean extends BaseBean {

    public String uuid;
    public String name;
    public String url;
    public String icon;
    public boolean isPerson;
}
