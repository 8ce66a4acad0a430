/*
 * Serializable holder for the flag, error code and error message of a response; toString prints
 * all three.
 */
package com.telbevo.app.android.base;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 5375804597574885028L;
	/** 请求结果标识 */
	public String flag;
	/** 错误码 */
	public String error_code;
	/** 错误信息 */
	public String error_msg;

	@Override
	public String toString() {
		return "BaseResponse [flag=" + flag + ", error_code=" + error_code + ", error_msg=" + error_msg + "]";
	}

}
