/*
 * Turns a string into an initials string: each character with a Hanyu pinyin reading becomes the
 * uppercase first letter of its first toneless reading, and every other character is kept as is.
 */
package com.telbevo.app.android.utils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 描述：将中文转成拼音的工具类
 */
public class PinyinUtils {

    /**
     * 中文转成拼音首字母
     *
     * @param chines
     * @return
     */
    public static String toPinyin(String chines) {
        String pinyinName = "";
        // Null or empty input returns "".
        if (null != chines && !"".equals(chines)) {
            char[] nameChar = chines.toCharArray();
            net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaultFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
            defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

            for (int i = 0; i < nameChar.length; i++) {
                // Characters above 128 that have a reading go through pinyin conversion, keeping
                // only the first letter of the first reading. Others are copied unchanged.
                if (nameChar[i] > 128 && net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(nameChar[i]) != null) {
                    try {
                        pinyinName += net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        // If formatting fails, the character is skipped entirely, so the result
                        // can be shorter than the input.
                        e.printStackTrace();
                    }
                } else {
                    // ASCII letters keep their original case, so "abc" stays "abc" while converted
                    // characters come out uppercase.
                    pinyinName += nameChar[i];
                }
            }
        }
        return pinyinName;

    }
}
