/*
 * objectFromData fills the two fields through Gson by matching field names. max_page_no stays 0
 * when the JSON omits it, and malformed input makes Gson throw.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

/**
 * 返回前端 pagetoken page_token ,该密码库最大页码 max_page_no
 */
public class GetAllPsdBean extends BaseBean {

    private String page_token;

    private int max_page_no;

    public static GetAllPsdBean objectFromData(String str) {

        return new Gson().fromJson(str, GetAllPsdBean.class);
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
}
