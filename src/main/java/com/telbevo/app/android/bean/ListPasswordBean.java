/*
 * Row bean for a password list, holding site, account and display fields as strings plus an
 * isTitle flag, and ordering itself by sortLetters. The three-argument constructor makes a title
 * row, and compareTo lets a list of these be sorted so that '#' entries fall after all others.
 */
package com.telbevo.app.android.bean;

public class ListPasswordBean implements Comparable{

    private String describe; //详细描述
    private String istop;
    private String password; //密码
    private String tag;
    private String time;
    private String user_num;
    private String web_name;
    private String web_id;
    private String username;
    private String sortLetters; //排序用的首字母，"#" 排在最后
    private String web_url; //网址
    private String web_logo;
    private boolean isTitle = false;
    public ListPasswordBean() {
    }

    /**
     * Sets only web_name, sortLetters and isTitle; the rest stay null, so a title row carries no
     * password or url.
     */
    public ListPasswordBean(String web_name, String sortLetters, boolean isTitle) {
        this.web_name = web_name;
        this.sortLetters = sortLetters;
        this.isTitle = isTitle;
    }

    /**
     * Both beans need non-null sortLetters, and the argument must be a ListPasswordBean or the
     * cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        ListPasswordBean listPasswordBean=(ListPasswordBean)o;
        // The special case is needed because '#' is code point 35, below 'A' at 65, so plain
        // string order would put it first; for example, '#' against 'A' returns 1 here.
        if (this.sortLetters.equals("#")){
            return listPasswordBean.sortLetters.equals("#") ? 0 : 1;
        }
        if (listPasswordBean.sortLetters.equals("#")){
            return -1;
        }
        // Other keys compare by UTF-16 code unit, so 'B' against 'A' gives 1, and lowercase first
        // letters sort after all uppercase ones.
        return this.sortLetters.compareTo(listPasswordBean.getSortLetters()); //按照字符编码排列
    }

    public String getDescribe() {
        return describe;
    }

    public String getIstop() {
        return istop;
    }

    public String getPassword() {
        return password;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public String getUser_num() {
        return user_num;
    }

    public String getUsername() {
        return username;
    }

    public String getWeb_id() {
        return web_id;
    }

    public String getWeb_logo() {
        return web_logo;
    }

    public String getWeb_name() {
        return web_name;
    }

    public String getWeb_url() {
        return web_url;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWeb_id(String web_id) {
        this.web_id = web_id;
    }

    public void setWeb_logo(String web_logo) {
        this.web_logo = web_logo;
    }

    public void setWeb_name(String web_name) {
        this.web_name = web_name;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
