/*
 * Holds a flag and error fields, all Strings, plus a list of LogoBean entries, and toString prints
 * them all.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;
import java.util.List;

public class LogoURLBean  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String flag, error_code, error_msg;
	public List<LogoBean> logos;
	@Override
	public String toString() {
		return "LogoURLBean [flag=" + flag + ", error_code=" + error_code
				+ ", error_msg=" + error_msg + ", apps=" + logos + "]";
	}
	
	
}
