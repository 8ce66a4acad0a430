/*
 * Decodes one page of password entries from JSON: Gson fills passwords with ListPsdBean objects
 * and also reads page_token and max_page_no.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.util.List;

public class PasswordAllData extends BaseBean {

    private String page_token;
    /**
     * max_page_no is an int, so it reads as 0 when the JSON omits it, while passwords stays null
     * in that case.
     */
    private int max_page_no;

    private List<ListPsdBean> passwords;

    public static PasswordAllData objectFromData(String str) {

        return new Gson().fromJson(str, PasswordAllData.class);
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    public int getMax_page_no() {
        return max_page_no;
    }

    public void setMax_page_no(int max_page_no) {
        this.max_page_no = max_page_no;
    }

    public List<ListPsdBean> getPasswords() {
        return passwords;
    }

    public void setPasswords(List<ListPsdBean> passwords) {
        this.passwords = passwords;
    }


}
