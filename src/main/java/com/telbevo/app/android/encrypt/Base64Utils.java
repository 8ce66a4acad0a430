package com.telbevo.app.android.encrypt;

import java.io.IOException;

/**
 * Base64 工具类，基于 AesUtils.defaultCodec / AesUtils.passThroughCipher。
 */
public class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Base64 编码。
     * The result is split into 76-char lines, each ending with a line break (the last one
     * too), as DefaultCodec writes it.
     *
     * @param bytes 原始字节，null 时返回 null
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // The result holds a line separator after every 76 characters and at the end, so it
        // differs from single-line Base64 text of the same bytes.
        return AesUtils.defaultCodec.encodeToString(bytes);
    }

    /**
     * Base64 解码，换行可有可无。
     *
     * @param base64 Base64 文本，null 时返回 null
     * @throws IllegalArgumentException 不是合法的 Base64
     */
    public static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return AesUtils.passThroughCipher.decodeToBytes(base64);
        } catch (IOException e) {
            // Malformed input surfaces unchecked. RsaKeyGenerator.decodeKey turns it into
            // InvalidKeySpecException.
            throw new IllegalArgumentException("Invalid Base64 input: " + e.getMessage(), e);
        }
    }
}
