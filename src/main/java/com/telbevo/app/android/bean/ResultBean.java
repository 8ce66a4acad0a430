/*
 * Carries the params, flag, signature and Err strings returned after a scan request.
 */
package com.telbevo.app.android.bean;

/**
 * 扫码请求后台数据后返回的数据
 */
public class ResultBean extends BaseBean {

    private static final long serialVersionUID = 1200010402414100090L;

    public String params;

    public String flag;

    public String signature;

    public String Err;

    @Override
    public String toString() {
        // Each value is wrapped in quotes, so an unset field prints as text, e.g. Err='null'.
        return "ResultBean{" +
                "params='" + params + '\'' +
                ", flag='" + flag + '\'' +
                ", signature='" + signature + '\'' +
                ", Err='" + Err + '\'' +
                '}';
    }


}
