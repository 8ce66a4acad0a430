/*
 * Holds a token and an operation alongside flag, error_code and error_msg, which are declared here
 * rather than inherited from a BaseResponse.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

/**
 * 手势信息BEAN
 */
public class GestureBean implements Serializable {

	private static final long serialVersionUID = 1L;
    public String token;
    public String error_code;
    public String operation;
    public String error_msg;
    public String flag;
}
