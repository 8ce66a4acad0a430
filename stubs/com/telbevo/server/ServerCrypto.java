// Stand-in for the app's backend (see StandInServer): its key pair and the ciphers of the app's request protocol.
package com.telbevo.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA 1024 (PKCS#1 v1.5, the app encrypts in 117-byte pieces, each 128 bytes once encrypted),
 * AES/CBC/PKCS5 with the app's IV "0ada46146f505685" and the request's 16-character key as the
 * AES key, HMAC-SHA256 in lowercase hex. Base64 is read with or without line breaks.
 */
public final class ServerCrypto {

    private static final byte[] AES_IV = "0ada46146f505685".getBytes(StandardCharsets.UTF_8);

    private final KeyPair keyPair;

    public ServerCrypto() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The public key as the app stores it: Base64 of its X.509 encoding, one line.
     */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * Undoes CryptoUtils.encryptParams / encryptString: Base64, then each 128-byte block
     * decrypted with the private key, joined, read as UTF-8.
     */
    public String rsaDecrypt(String base64) throws GeneralSecurityException {
        byte[] encrypted = Base64.getMimeDecoder().decode(base64);
        if (encrypted.length == 0 || encrypted.length % 128 != 0) {
            throw new GeneralSecurityException("not a whole number of RSA blocks");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < encrypted.length; i += 128) {
            byte[] block = cipher.doFinal(encrypted, i, 128);
            plain.write(block, 0, block.length);
        }
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * What AesUtils.decryptFromBase64(result, key) opens.
     */
    public static String aesEncrypt(String plain, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares two signatures in constant time.
     */
    public static boolean sameSignature(String expected, String given) {
        return given != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                given.getBytes(StandardCharsets.UTF_8));
    }
}
