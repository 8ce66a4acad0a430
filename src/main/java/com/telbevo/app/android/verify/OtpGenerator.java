package com.telbevo.app.android.verify;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the codes (HOTP, RFC 4226: HMAC-SHA1 of the 8-byte counter, dynamic truncation) and reads
 * the clock the time-based codes and the countdown run on.
 */
public class OtpGenerator {

    private final int digits;

    public OtpGenerator(int digits) {
        this.digits = digits;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @param key   the decoded secret
     * @param value the counter (HOTP) or the time step (TOTP)
     * @return the code, left-padded with zeros to the number of digits
     */
    public String generate(byte[] key, long value) throws GeneralSecurityException {
        byte[] message = new byte[8];
        // Big-endian 8-byte counter, as RFC 4226 hashes it: value 1 gives seven zero bytes
        // followed by 0x01.
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (value & 0xff);
            value >>>= 8;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "RAW"));
        byte[] hash = mac.doFinal(message);
        // The low 4 bits of the last byte pick an offset of 0 to 15; with SHA-1's 20 bytes, offset
        // + 3 stays within index 19.
        int offset = hash[hash.length - 1] & 0x0f;
        // Masking the top byte with 0x7f keeps the 31-bit value non-negative, so the remainder
        // below is never negative.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        long modulus = 1;
        for (int i = 0; i < digits; i++) {
            modulus *= 10;
        }
        // With 6 digits the modulus is 1,000,000; a remainder of 4,321 is padded to "004321".
        StringBuilder code = new StringBuilder(Long.toString(binary % modulus));
        while (code.length() < digits) {
            code.insert(0, '0');
        }
        return code.toString();
    }
}
