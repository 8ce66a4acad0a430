/*
 * Formats the current time with the given pattern, or "yyyy-MM-dd HH:mm" when it is null or blank,
 * re-patterning one shared static formatter on each call.
 */
package com.telbevo.app.android.utils;

import java.text.SimpleDateFormat;

/**
 * 日期格式化
 */
public class DateFormatter {
	private static SimpleDateFormat formatter = new SimpleDateFormat();

	/**
	 * 格式输出当前日期
	 */
	public static String formatNow(String pattern) {
		if (pattern == null || pattern.trim().equals(""))
			formatter.applyPattern("yyyy-MM-dd HH:mm");
		else
			formatter.applyPattern(pattern);
		return formatter.format(System.currentTimeMillis());
	}

}
