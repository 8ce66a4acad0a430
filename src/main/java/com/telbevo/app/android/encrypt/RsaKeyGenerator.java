package com.telbevo.app.android.encrypt;

import com.telbevo.app.android.common.AppConstants;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 密钥生成与加解密。
 * Keys are 1024 bits, so one encrypt call takes at most 117 bytes and one decrypt call takes
 * exactly 128 bytes (see CryptoUtils).
 */
public class RsaKeyGenerator {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding takes 11 of the 128 key bytes, which leaves 117 bytes of plaintext per
     * call. The ciphertext is always 128 bytes.
     */
    private static final int KEY_SIZE = 1024;

    /**
     * 生成 RSA 密钥对。
     * Stores the Base64 (Base64Utils) of the X.509 public key in AppConstants.extraValueD and of
     * the PKCS#8 private key in AppConstants.extraValueE. LoginActivity saves them as data2 and
     * data3: the public key that SendCodeActivity sends as "pubkey", and the private key.
     */
    public void generateKeys() {
        KeyPairGenerator keyPairGen;
        try {
            keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Thrown unchecked because every Java platform must provide RSA.
            throw new IllegalStateException("RSA key generator not available", e);
        }
        keyPairGen.initialize(KEY_SIZE, new SecureRandom());
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // The stored strings are multi-line (see Base64Utils.encode). loadPublicKey and
        // loadPrivateKey still accept them because decoding skips line breaks.
        AppConstants.extraValueD = Base64Utils.encode(keyPair.getPublic().getEncoded());
        AppConstants.extraValueE = Base64Utils.encode(keyPair.getPrivate().getEncoded());
    }

    /**
     * 公钥字符串 -> 纯 Base64 内容。
     * Removes PEM header/footer lines, escaped "\/" "\n" "\r", and all whitespace.
     */
    public static String formatPublicKey(String publicKey) {
        return stripKey(publicKey);
    }

    /**
     * 私钥字符串 -> 纯 Base64 内容，规则同 formatPublicKey。
     */
    public static String formatPrivateKey(String privateKey) {
        return stripKey(privateKey);
    }

    private static String stripKey(String key) {
        if (key == null) {
            // Null gives "", which decodeKey rejects as an empty key.
            return "";
        }
        // Escaped "\r" and "\n" must go before lone backslashes are removed. Otherwise "ab\ncd"
        // would become "abncd" instead of "abcd".
        String s = key.replace("\\/", "/")
                .replace("\\r", "")
                .replace("\\n", "")
                .replace("\\", "");
        // -----BEGIN PUBLIC KEY----- / -----END RSA PRIVATE KEY----- etc.
        s = s.replaceAll("-----(BEGIN|END)[^-]*-----", "");
        // Whitespace is stripped last, after the headers, because header labels contain spaces.
        return s.replaceAll("\\s", "");
    }

    /**
     * 从 Base64 字符串加载公钥（X.509）。
     */
    public static RSAPublicKey loadPublicKey(String publicKeyStr)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] buffer = decodeKey(publicKeyStr);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
    }

    /**
     * 从 Base64 字符串加载私钥（PKCS#8）。
     */
    public static RSAPrivateKey loadPrivateKey(String privateKeyStr)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] buffer = decodeKey(privateKeyStr);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(buffer));
    }

    private static byte[] decodeKey(String keyStr) throws InvalidKeySpecException {
        // Null and empty input give the same checked exception as bad Base64.
        if (keyStr == null || keyStr.length() == 0) {
            throw new InvalidKeySpecException("Key is empty");
        }
        try {
            return Base64Utils.decode(keyStr);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeySpecException("Key is not valid Base64", e);
        }
    }

    /**
     * 公钥加密（最多 117 字节）。
     */
    public static byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData)
            throws GeneralSecurityException {
        if (publicKey == null) {
            throw new InvalidKeyException("Public key is null");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With a 1024-bit key, more than 117 bytes makes doFinal throw.
        return cipher.doFinal(plainTextData);
    }

    /**
     * 私钥解密（128 字节密文）。
     */
    public static byte[] decrypt(RSAPrivateKey privateKey, byte[] cipherData)
            throws GeneralSecurityException {
        if (privateKey == null) {
            throw new InvalidKeyException("Private key is null");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // cipherData must be exactly one block of the key's size, 128 bytes for 1024 bits.
        return cipher.doFinal(cipherData);
    }
}
