/*
 * Has the same flag, error_code and error_msg fields as the BaseResponse in the base package, but
 * sits under BaseBean; both carry the same serialVersionUID.
 */
package com.telbevo.app.android.bean;

public class BaseResponse extends BaseBean {

    private static final long serialVersionUID = 5375804597574885028L;

    // 请求结果标识
    public String flag;

    // 错误码
    public String error_code;

    // 错误信息
    public String error_msg;

    @Override
    public String toString() {
        return "BaseResponse [flag=" + flag + ", error_code=" + error_code + ", error_msg=" + error_msg + "]";
    }

}
