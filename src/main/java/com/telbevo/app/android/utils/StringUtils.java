/*
 * Small string helpers: a null-or-empty test and the spacing of 11-digit phone numbers.
 */
package com.telbevo.app.android.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 手机号分段显示，如 13800000000 显示为 138 0000 0000；不是 11 位时原样返回
     */
    public static String formatPhone(String phone) {
        // Every other length, and null, is returned unchanged, so the result can be null.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
