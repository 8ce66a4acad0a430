/*
 * Holds the status, flag, error code and message returned after sending an SMS.
 */
package com.telbevo.app.android.bean;

/**
 * 发送短信后结果返回参数
 */
public class SMSBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    public String status;
    public String flag;
    public String error_code;
    public String error_msg;

    @Override
    public String toString() {
        // The output leaves status out and uses the label BaseResponse, e.g. BaseResponse [flag=1,
        // error_code=null, error_msg=null].
        return "BaseResponse [flag=" + flag + ", error_code=" + error_code + ", error_msg=" + error_msg + "]";
    }
}
