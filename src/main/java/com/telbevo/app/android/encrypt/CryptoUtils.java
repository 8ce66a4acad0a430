/*
 * RSA-encrypts strings in chunks with the public key from AppPreferences and decrypts them with
 * the stored private key, carrying the ciphertext as Base64. Encryption splits the
 * platform-encoded bytes into 117-byte chunks, encrypts each one separately and joins the
 * ciphertexts. Decryption reads 128-byte blocks and joins the plaintexts before building one
 * String. subBytes and concatBytes are the slicing and joining helpers that both directions rely
 * on. The salt methods derive an AES password from the salt and the app's URL addition and hand
 * off to the Base64 pair in AesUtils.
 */
package com.telbevo.app.android.encrypt;

import android.content.Context;

import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.utils.Md5Util;
import com.telbevo.app.android.utils.StringUtils;

import java.security.interfaces.RSAPrivateKey;
import java.util.Map;

public class CryptoUtils {

    /**
     * Holds the Base64 text from the latest encryptParams or encryptString call, and both of them
     * overwrite it.
     */
    private static String lastResult;

    /**
     * RSA加密，加密map转换成的JSON数据
     */
    public static String encryptParams(Map<String, String> map, Context con) {

        int date_length;
        byte[] byteresulte = new byte[0];
        String data = JsonParser.toJson(map);
        int count, number;
        count = data.getBytes().length;

        // The number of passes is count / 117 + 1: 250 bytes give 3 passes, covering bytes 0-116,
        // 117-233 and a final short chunk.
        date_length = count / 117;
        try {
            number = date_length + 1;

            String getpublic = RsaKeyGenerator.formatPublicKey(AppPreferences.getInstance().getPublicKey());
            for (int j = 0; j < number; j++) {
                byte[] buffer_temp;
                try {
                    // For the last partial chunk subBytes reads past the end of the array and
                    // throws, and the catch retries with the remaining length; with 250 bytes the
                    // third pass copies 250 - 234 = 16 bytes.
                    buffer_temp = CryptoUtils.subBytes(data.getBytes(), j * 117, 117);
                } catch (Exception e) {
                    buffer_temp = CryptoUtils.subBytes(data.getBytes(), j * 117, count - j * 117);
                }
                byte[] cipher = RsaKeyGenerator.encrypt(RsaKeyGenerator.loadPublicKey(getpublic),
                        buffer_temp);
                byteresulte = concatBytes(byteresulte, cipher);
            }
        } catch (Exception e) {
            // A failure such as a missing or malformed public key is only printed, and the Base64
            // of whatever ciphertext was joined so far is still stored and returned.
            e.printStackTrace();
        }

        lastResult = Base64Utils.encode(byteresulte);
        return lastResult;

    }

    /**
     * 加密
     */
    public static String encryptString(String data, Context con) {
        // Same chunked algorithm as encryptParams, applied to data directly instead of to JSON
        // built from a map.
        int count, date_length, number;
        byte[] byteresulte = new byte[0];
        count = data.getBytes().length;
        date_length = count / 117;

        try {
            number = date_length + 1;

            String getpublic = RsaKeyGenerator.formatPublicKey(AppPreferences.getInstance().getPublicKey());
            for (int j = 0; j < number; j++) {
                byte[] buffer_temp;
                try {
                    buffer_temp = CryptoUtils.subBytes(data.getBytes(), j * 117, 117);
                } catch (Exception e) {
                    buffer_temp = CryptoUtils.subBytes(data.getBytes(), j * 117, count - j * 117);
                }

                byte[] cipher = RsaKeyGenerator.encrypt(
                        RsaKeyGenerator.loadPublicKey(getpublic), buffer_temp);
                byteresulte = concatBytes(byteresulte, cipher);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        lastResult = Base64Utils.encode(byteresulte);

        return lastResult;

    }

    /**
     * RSA解码
     */
    public static String decryptString(String encrypted, Context con) throws Exception {
        int count, module;
        byte[] bytechar = new byte[0];
        String str_getprivate = RsaKeyGenerator.formatPrivateKey(AppPreferences.getInstance().getPrivateKey());
        RSAPrivateKey rsaPrivateKey = RsaKeyGenerator.loadPrivateKey(str_getprivate);
        // Backslashes are removed before decoding, so escaped input such as "\/" becomes "/".
        String str_data = encrypted.replace("\\", "");
        byte[] decode = Base64Utils.decode(str_data);
        String result = "";
        // 模长
        module = decode.length / 128;

        // Only whole 128-byte blocks are processed: module = decode.length / 128, so 256 bytes
        // give 2 blocks and any remainder is ignored.
        for (int j = 0; j < module; j++) {
            byte[] sub_byte = CryptoUtils.subBytes(decode, j * 128, 128);
            // Each block is decrypted on its own and its plaintext is appended, which puts the
            // chunks back together in their original order.
            byte[] decrypt = RsaKeyGenerator.decrypt(rsaPrivateKey, sub_byte);
            bytechar = CryptoUtils.concatBytes(bytechar, decrypt);

            result += new String(bytechar);
        }
        // 最后需要合并byte后才能生成最终的解码结果。
        String resultO = new String(bytechar);
        return resultO;
    }

    /**
     * 从字节数组中指定的位置，截取一段字节数组
     *
     * @param src   byte[] 字节数组
     * @param begin int 从此位置开始截取
     * @param count int 截取长度
     * @return byte[] 字节数组
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Throws ArrayIndexOutOfBoundsException when begin + count exceeds src.length, which the
        // encrypt loops use to detect the final short chunk; a negative count throws
        // NegativeArraySizeException.
        byte[] bs = new byte[count];

        for (int i = begin; i < begin + count; i++)
            bs[i - begin] = src[i];
        return bs;

    }

    /**
     * 合并两个字节流
     *
     * @param bytes1 第一个字节流
     * @param bytes2 第二个字节流
     * @return 合并后的字节流
     */
    public static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
        // Always allocates a new array, so each pass of a loop copies all bytes gathered before
        // it.
        byte[] bytes3 = new byte[bytes1.length + bytes2.length];
        System.arraycopy(bytes1, 0, bytes3, 0, bytes1.length);
        System.arraycopy(bytes2, 0, bytes3, bytes1.length, bytes2.length);
        return bytes3;
    }


    /**
     * 字符串加密方法，普通加密所需要的密文
     *
     * @param salt 加密参数
     * @param psd  密码
     */
    public static String encryptWithSalt(String salt, String psd) {
        String result;
        if (StringUtils.isEmpty(salt) || StringUtils.isEmpty(psd))
            result = "";
        else {
            // Key derivation takes the SHA-256 of the salt plus the URL addition, reverses that
            // string and takes its MD5; the MD5 string's UTF-8 bytes become the AES key, so its
            // length sets the key size.
            String sha256 = Md5Util.sha256(salt + BaseApplication.getUrls().getAddition());
            StringBuffer stringBuffer = new StringBuffer(sha256);
            stringBuffer = stringBuffer.reverse();
            String md5 = Md5Util.md5(stringBuffer.toString());
            // Uses the alternate-IV Base64 path of AesUtils, so only decryptWithSalt with the same
            // salt can reverse it.
            result = AesUtils.encryptToBase64(psd, md5);
        }
        return result;
    }

    /**
     * 字符串解密方法
     *
     * @param salt 加密参数
     * @param psd  密文
     */
    public static String decryptWithSalt(String salt, String psd) {
        String result;
        if (StringUtils.isEmpty(salt) || StringUtils.isEmpty(psd))
            result = "";
        else {
            String sha256 = Md5Util.sha256(salt + BaseApplication.getUrls().getAddition());
            StringBuffer stringBuffer = new StringBuffer(sha256);
            stringBuffer = stringBuffer.reverse();
            String md5 = Md5Util.md5(stringBuffer.toString());
            // Must derive the key exactly as encryptWithSalt does; a failed decryption returns
            // null, while an empty salt or psd returns an empty string.
            result = AesUtils.decryptFromBase64(psd, md5);
        }
        return result;
    }

}
