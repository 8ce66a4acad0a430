/*
 * Builds colored text for showing a password, with one foreground span per character: digits and
 * listed symbols get fixed colors and every other character gets a base color. The three public
 * methods differ only in that base color and, for white, in the digit and symbol colors. Only
 * highlightBlack turns null or empty input into an empty result.
 */
package com.telbevo.app.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.telbevo.app.android.R;

/**
 * 对密码进行高亮显示
 */
public class PasswordHighlighter {

    /**
     * Only digits and symbols are looked up in the methods below, so a character in neither set,
     * letter or not, keeps the base color.
     */
    private static  String letters = "abcdefghjkmnpqrstuvwxyABCDEFGHJKMNPQRSTUVWXY";
    private static  String digits = "0123456789";
    private static  String symbols = "!@#$%^&*(){};,./\\`~?[]-=+";

    /**
     * 字母为灰色的高亮密码
     */
    public static Spannable highlightGray(Context context, String password) {
        Spannable sb = new SpannableString(password);
        int length = password.length();

        for (int i = 0; i < length; i++) {
            String chars = String.valueOf(password.charAt(i));
            int colorId = R.color.gray;

            // Digits are checked before symbols, so a character in both sets would take the digit
            // color; "a1!" comes out gray, zise, red.
            if (digits.contains(chars))
                colorId = R.color.zise;
            else if (symbols.contains(chars))
                colorId = R.color.red;

            // Each span covers exactly one character, [i, i+1); the exclusive flags keep text
            // inserted at either edge from taking the color.
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * 字母为黑色的高亮密码，空密码按空字符串处理
     */
    public static Spannable highlightBlack(Context context, String password) {
        if (StringUtils.isEmpty(password)){
            password = "";
        }
        Spannable sb = new SpannableString(password);
        int length = password.length();

        for (int i = 0; i < length; i++) {
            String chars = String.valueOf(password.charAt(i));
            int colorId = R.color.black;

            if (digits.contains(chars))
                colorId = R.color.zise;
            else if (symbols.contains(chars))
                colorId = R.color.red;

            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * 字母为白色的高亮密码
     */
    public static Spannable highlightWhite(Context context, String password) {
        Spannable sb = new SpannableString(password);
        int length = password.length();

        for (int i = 0; i < length; i++) {
            String chars = String.valueOf(password.charAt(i));
            int colorId = R.color.white;

            if (digits.contains(chars))
                colorId = R.color.pwdnum;
            else if (symbols.contains(chars))
                colorId = R.color.pwdsymbol;

            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }
}
