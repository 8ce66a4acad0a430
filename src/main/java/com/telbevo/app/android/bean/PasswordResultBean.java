package com.telbevo.app.android.bean;

/**
 * 密码箱接口返回参数
 * err is 200 on success; result is then the reply's payload, AES-encrypted (Base64) under the key
 * the request hands to its listener.
 */
public class PasswordResultBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the key is missing, which is never the success value 200.
     */
    private int err;

    private String result;

    public int getErr() {
        return err;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Prints the payload in full, still encrypted.
        return "PasswordResultBean{err=" + err + ", result='" + result + "'}";
    }
}
