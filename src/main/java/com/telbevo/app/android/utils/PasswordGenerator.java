/*
 * Builds random strings with SecureRandom: generatePassword mixes letters, digits and symbols by
 * requested counts and shuffles them, and generateRandomString makes a 32-character string of
 * uppercase letters and digits. generatePassword first fills the static letters, digits and
 * specialChars sets that the random* helpers read. Those helpers therefore throw
 * NullPointerException if used before any generatePassword call.
 */
package com.telbevo.app.android.utils;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PasswordGenerator {

    public static String letters = null;
    public static String digits = null;
    public static String specialChars = null;
    public static String safeDigits = "3456789";
    public static String safeLetters = "abcdefghjkmnopqrstuvwxyABCDEFGHJKMNOPQRSTUVWXY";
    public static String symbolSet = "!@#$%^&*(){};,./\\`~?[]-=+";

    public static String generatePassword(int all_length, int num_length, int symbol_length, boolean is_special) {

        // Special mode drops i, l, o and z in either case and the digits 0 to 2; the symbol set is
        // the same in both modes.
        if (is_special) {
            letters = "abcdefghjkmnpqrstuvwxyABCDEFGHJKMNPQRSTUVWXY";
            digits = "3456789";
            specialChars = "!@#$%^&*(){};,./\\~?[]-=+";
        } else {
            letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            digits = "0123456789";
            specialChars = "!@#$%^&*(){};,./\\~?[]-=+";
        }

        String val;

        Random random = new SecureRandom();

        // Counts decide the mix. For example, all 8, num 2, symbol 2 gives 2 digits, 2 symbols and
        // 4 letters, shuffled. All 8, num 5, symbol 4 gives 5 digits and 3 symbols, because
        // symbols fill only what the digits leave.
        if (num_length == 0) {
            if (symbol_length <= all_length) {
                String x = randomSymbols(random, symbol_length);
                String y = randomLetters(random, all_length - symbol_length);
                val = shuffleString(random, x + y);
            } else {
                // With no digits and more symbols than the total length, the result is all_length
                // symbols and no letters.
                val = randomSymbols(random, all_length);
            }
        } else {
            if (num_length >= all_length) {
                // Digits take priority: if they fill the whole length, symbol_length is ignored.
                val = randomDigits(random, all_length);
            } else {
                if (num_length + symbol_length >= all_length) {
                    String x = randomDigits(random, num_length);
                    String y = randomSymbols(random, all_length - num_length);
                    val = shuffleString(random, x + y);
                } else {
                    String x = randomSymbols(random, symbol_length);
                    String y = randomDigits(random, num_length);
                    String z = randomLetters(random, all_length - num_length - symbol_length);
                    val = shuffleString(random, y + x + z);
                }
            }
        }

        return val;

    }

    /**
     * 打乱字符串中字符的顺序
     *
     * @param random Random
     * @param model  由符号、字母、数字组成
     * @return 随机字符串
     */
    public static String shuffleString(Random random, String model) {
        // Null or empty input returns "".
        if (TextUtils.isEmpty(model)) return "";
        StringBuffer sb = new StringBuffer();
        // Splits into one-character strings, shuffles that list in place with the caller's Random
        // and rejoins them.
        List<String> list = Arrays.asList(model.split(""));
        Collections.shuffle(list, random);
        for (String s1 : list) {
            sb.append(s1);
        }
        return sb.toString();
    }

    /**
     * 创建特指定数量的特殊字符
     *
     * @param random
     * @param symbol_length
     * @return
     */
    public static String randomSymbols(Random random, int symbol_length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < symbol_length; i++) {
            // Each character is drawn independently, so repeats are possible.
            sb.append(specialChars.charAt(random.nextInt(specialChars.length())));
        }
        return sb.toString();
    }

    /**
     * 创建特指定数量的字母
     *
     * @param random
     * @param char_length
     * @return
     */
    public static String randomLetters(Random random, int char_length) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < char_length; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }

        return sb.toString();
    }

    /**
     * 创建特指定数量的数字
     *
     * @param random
     * @param num_length
     * @return
     */
    public static String randomDigits(Random random, int num_length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num_length; i++) {
            sb.append(digits.charAt(random.nextInt(digits.length())));
        }
        return sb.toString();
    }

    // 生成字母和数字的混合
    public static String generateRandomString() {
        String val = "";
        Random random = new SecureRandom();
        char bigLetter;
        for (int i = 0; i < 32; i++) {
            // Each of the 32 positions is a letter or a digit with equal chance, so the count of
            // each varies per call.
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                // Adds 65 to a value from 0 to 24, giving char codes 65 to 89, uppercase A through
                // Y.
                bigLetter = (char) (random.nextInt(25) + 65);
                val += bigLetter;
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

}
