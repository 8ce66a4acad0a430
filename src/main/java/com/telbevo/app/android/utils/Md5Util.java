/*
 * Hashes the UTF-8 bytes of a string with MD5 or SHA-256 and returns lowercase hex. Both public
 * methods go through digest.
 */
package com.telbevo.app.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类，结果为小写十六进制
 */
public class Md5Util {

    public static String md5(String data) {
        return digest("MD5", data);
    }

    public static String sha256(String data) {
        return digest("SHA-256", data);
    }

    private static String digest(String algorithm, String data) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(data.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff gives each byte a value from 0 to 255, and %02x keeps the
                // leading zero, so byte 0x0a adds "0a" and every byte yields two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5, SHA-256 and UTF-8 are required on every Java platform, so this branch is not
            // expected at run time.
            throw new IllegalStateException(e);
        }
    }
}
