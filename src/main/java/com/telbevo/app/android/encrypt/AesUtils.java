/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, using the password's
 * UTF-8 bytes directly as the key. There are two public pairs, and each is tied to its own fixed
 * IV. The hex pair uses the default IV and the Base64 pair uses the alternate IV, so text
 * encrypted by one pair only decrypts with the same pair. Every private cipher method catches the
 * checked crypto exceptions, logs most of them and returns null, which the public methods pass on
 * as null results. bytesToHex and hexToBytes convert between ciphertext bytes and uppercase hex
 * text.
 */
package com.telbevo.app.android.encrypt;

import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static final DefaultCodec defaultCodec = new DefaultCodec();
    public static final PassThroughCipher passThroughCipher = new PassThroughCipher();

    // region Cipher
    /**
     * AES加密--默认偏移量
     */
    private static byte[] aesEncryptDefaultIv(String content, String password) {
        // Stays null unless doFinal completes, so any caught exception makes the method return
        // null.
        byte[] resultBytes = null;

        try {
            // The IV is the UTF-8 bytes of a fixed 16-character literal, which matches the 16-byte
            // AES block that CBC requires; aesDecryptDefaultIv uses the same literal, and that is
            // what lets it undo this method.
            byte[] iv = "0102030405060708".getBytes("utf-8");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // The key is the raw UTF-8 password bytes with no derivation, so the password must
            // encode to 16, 24 or 32 bytes; any other length makes init throw InvalidKeyException,
            // which is logged and yields null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            // PKCS5 padding always adds 1 to 16 bytes, so 5 bytes of input give a 16-byte result
            // and exactly 16 bytes give 32.
            resultBytes = cipher.doFinal(byteContent);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.toString());
        } catch (NoSuchPaddingException e) {
            Logger.error(e.toString());
        } catch (InvalidKeyException e) {
            Logger.error(e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString());
        } catch (IllegalBlockSizeException e) {
            Logger.error(e.toString());
        } catch (BadPaddingException e) {
            Logger.error(e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error(e.toString());
        }
        return resultBytes;
    }

    /**
     * AES加密--备份偏移量
     */
    private static byte[] aesEncryptAltIv(String content, String password) {
        // Same steps as aesEncryptDefaultIv with only the IV literal changed, and aesDecryptAltIv
        // must use that same literal.
        byte[] resultBytes = null;

        try {
            byte[] iv = "0ada46146f505685".getBytes("utf-8");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            resultBytes = cipher.doFinal(byteContent);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.toString());
        } catch (NoSuchPaddingException e) {
            Logger.error(e.toString());
        } catch (InvalidKeyException e) {
            Logger.error(e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString());
        } catch (IllegalBlockSizeException e) {
            Logger.error(e.toString());
        } catch (BadPaddingException e) {
            Logger.error(e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error(e.toString());
        }
        return resultBytes;
    }

    /**
     * AES解密--默认偏移量
     *
     * @param content  加密的字节数据
     * @return 解密后的原文
     */
    private static byte[] aesDecryptDefaultIv(byte[] content, String password) {
        byte[] resultBytes = null;
        try {
            // Must use the same IV literal as aesEncryptDefaultIv; with any other IV the first 16
            // bytes of plaintext come out altered while later CBC blocks still decrypt.
            byte[] iv = "0102030405060708".getBytes("utf-8");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            //'key' should be 16 bytes for AES128, 24 bytes for AES192, 32 bytes for AES256 ;
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            // A wrong key or IV usually ends in BadPaddingException from the padding check, and
            // input whose length is not a multiple of 16 throws IllegalBlockSizeException; both
            // are logged and give null.
            resultBytes = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.toString());
        } catch (NoSuchPaddingException e) {
            Logger.error(e.toString());
        } catch (InvalidKeyException e) {
            Logger.error(e.toString());
        } catch (IllegalBlockSizeException e) {
            Logger.error(e.toString());
        } catch (BadPaddingException e) {
            Logger.error(e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error(e.toString());
        }
        return resultBytes;
    }

    /**
     * AES解密--备份偏移量
     *
     * @param content  加密的字节数据
     * @return 解密后的原文
     */
    private static byte[] aesDecryptAltIv(byte[] content, String password) {
        // Unlike aesDecryptDefaultIv, a padding failure and a NullPointerException (for example
        // from a null password) are swallowed without logging, and the method still returns null.
        byte[] resultBytes = null;
        try {
            byte[] iv = "0ada46146f505685".getBytes("utf-8");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            //'key' should be 16 bytes for AES128, 24 bytes for AES192, 32 bytes for AES256 ;
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            resultBytes = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.toString());
        } catch (NoSuchPaddingException e) {
            Logger.error(e.toString());
        } catch (InvalidKeyException e) {
            Logger.error(e.toString());
        } catch (IllegalBlockSizeException e) {
            Logger.error(e.toString());
        } catch (BadPaddingException e) {
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error(e.toString());
        } catch (NullPointerException e) {
        }
        return resultBytes;
    }
    // endregion

    // region Encode
    /**
     * AES加密,普通加密方法
     *
     * @param content   加密内容
     * @param password  密码
     * @return 返回转换为16进制后的密文
     */
    public static String encryptToHex(String content, String password) {
        // Content that StringUtils.isNotEmpty rejects returns an empty string, while an encryption
        // failure returns null, so callers can tell the two cases apart.
        if (StringUtils.isNotEmpty(content)) {
            byte[] encrypted = aesEncryptDefaultIv(content, password);
            // Hex doubles the length: a 16-byte ciphertext becomes 32 uppercase characters.
            return encrypted != null ? bytesToHex(encrypted) : null;
        }
        return "";
    }

    /**
     * AES加密,普通加密方法
     *
     * @param content   加密内容
     * @param password  密码
     * @return 返回base64加密后的密文
     */
    public static String encryptToBase64(String content, String password) {
        // Uses the alternate IV, unlike encryptToHex, so only decryptFromBase64 can reverse it;
        // rejected content returns an empty string.
        return StringUtils.isNotEmpty(content) ? Base64Utils.encode(aesEncryptAltIv(content, password)) : "";
    }
    // endregion

    // region Decode
    /**
     * AES解密，普通解密方法
     *
     * @param content  加密的16进制文本
     * @return 解密后的原文
     */
    public static String decryptFromHex(String content, String password) {
        // Rejected input returns null here, unlike the empty string that encryptToHex returns.
        if (StringUtils.isNotEmpty(content)) {
            byte[] bytes = null;
            try {
                // A non-hex character throws NumberFormatException, which is unchecked and not
                // caught by the IOException handler below, so it reaches the caller.
                bytes = hexToBytes(content);
                byte[] decrypted = aesDecryptDefaultIv(bytes, password);
                // The catch is there because this String constructor declares
                // UnsupportedEncodingException, a subclass of IOException.
                return decrypted != null ? new String(decrypted, "utf-8") : null;

            } catch (IOException e) {
                Logger.error(e.toString());
            }
        }
        return null;
    }

    /**
     * AES解密，普通解密方法
     *
     * @param content  加密的base64文本
     * @return 解密后的原文
     */
    public static String decryptFromBase64(String content, String password) {
        if (StringUtils.isNotEmpty(content)) {
            byte[] bytes = null;
            try {
                // Base64 decoding happens before the AES step, and any IOException raised in this
                // block is logged and yields null.
                bytes = Base64Utils.decode(content);
                // The ciphertext is decrypted once for the null check and again for the returned
                // text; both runs use the same bytes and key, so they give the same result.
                return aesDecryptAltIv(bytes, password) != null ? new String(aesDecryptAltIv(bytes, password), "utf-8") : null;
            } catch (IOException e) {
                Logger.error(e.toString());
            }
        }
        return null;
    }
    // endregion

    /**
     * 将二进制转换成16进制
     */
    public static String bytesToHex(byte[] buf) {
        // Each byte becomes exactly two uppercase hex digits, so the output has twice buf.length
        // characters; a null buf throws NullPointerException.
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255 first: -1 becomes 255 and so
            // "FF", instead of "ffffffff".
            String hex = Integer.toHexString((buf[i] & 0xFF));
            // Values below 16 give one digit and get a leading zero: 10 gives "a", then "0a", then
            // "0A".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            strBuf.append(hex.toUpperCase());
        }
        return strBuf.toString();
    }

    /**
     * 将16进制转换为二进制
     */
    public static byte[] hexToBytes(String hexStr) {
        byte[] result;
        // An empty string returns null rather than an empty array, and a null string throws
        // NullPointerException.
        if (hexStr.length() < 1)
            result = null;
        else {
            // Integer division drops a trailing odd character: "ABC" yields one byte, built from
            // "AB".
            result = new byte[hexStr.length() / 2];
            for (int i = 0; i < hexStr.length() / 2; i++) {
                int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
                // Each pair is read as a high and a low nibble: "FF" gives 15*16+15 = 255, which
                // the byte cast stores as -1, the reverse of bytesToHex.
                result[i] = (byte) (high * 16 + low);
            }
        }
        return result;
    }

}
