package com.telbevo.app.android.encrypt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Base64 解码器，与 {@link DefaultCodec} 配套。
 * Line breaks ('\r', '\n') are skipped wherever they occur, so both the multi-line output of
 * DefaultCodec and single-line input decode the same way.
 */
public class PassThroughCipher extends StreamDecoder {

    /** 字符 -> 6 位值，非法字符为 -1 */
    private static final byte[] PEM_CONVERT_ARRAY = new byte[256];

    static {
        String pem = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < PEM_CONVERT_ARRAY.length; i++) {
            // '=' is -1 too: it is accepted only as trailing padding, which is stripped before
            // lookup.
            PEM_CONVERT_ARRAY[i] = -1;
        }
        for (int i = 0; i < pem.length(); i++) {
            PEM_CONVERT_ARRAY[pem.charAt(i)] = (byte) i;
        }
    }

    /**
     * 4 chars per atom.
     */
    @Override
    protected int bytesPerAtom() {
        return 4;
    }

    /**
     * 72 chars per line (a multiple of 4, so every atom is a full one).
     */
    @Override
    protected int bytesPerLine() {
        // 72 is a multiple of 4, so a line never splits an atom.
        return 72;
    }

    /**
     * Rejects non-ASCII input before decoding: the inherited decodeToBytes keeps only the low
     * byte of each char, which could turn e.g. U+0141 into 'A'.
     */
    @Override
    public byte[] decodeToBytes(String inputString) throws IOException {
        for (int i = 0; i < inputString.length(); i++) {
            // The index counts chars of the input string.
            if (inputString.charAt(i) > 0x7F) {
                throw new CEFormatException("Base64: illegal character at " + i);
            }
        }
        return super.decodeToBytes(inputString);
    }

    /**
     * 解码一个原子：读取 4 个有效字符（跳过换行），输出 1-3 个字节。
     * A missing '=' padding at the very end is accepted.
     */
    @Override
    protected void decodeAtom(PushbackInputStream inStream, OutputStream outStream, int rem)
            throws IOException {
        // Fewer than 2 chars cannot hold a whole byte (2 chars carry 12 bits).
        if (rem < 2) {
            throw new CEFormatException("Base64: not enough bytes for an atom");
        }
        // 局部缓冲，保证共享实例（AesUtils.passThroughCipher）线程安全
        int[] buf = new int[4];
        int count = 0;
        while (count < rem) {
            int c = inStream.read();
            if (c == -1) {
                break;
            }
            // Line breaks are skipped and do not count toward the atom's 4 chars.
            if (c == '\n' || c == '\r') {
                continue;
            }
            buf[count++] = c;
        }
        if (count == 0) {
            // Only line breaks were left: this signals the normal end of input.
            throw new CEStreamExhausted();
        }
        if (count == 1) {
            // One char carries 6 bits, too few for a byte.
            throw new CEFormatException("Base64: truncated input");
        }

        // 去掉末尾的 '=' 补位
        int len = count;
        // Padding is recognised only in a full group of 4. A 3-char group ending in '=' fails the
        // lookup below as an illegal character.
        if (len == 4 && buf[3] == '=') {
            len = 3;
            if (buf[2] == '=') {
                len = 2;
            }
        }

        int[] v = new int[4];
        for (int i = 0; i < len; i++) {
            // The input is ASCII-checked already, and the mask keeps the index inside the
            // 256-entry table.
            int d = PEM_CONVERT_ARRAY[buf[i] & 0xFF];
            if (d < 0) {
                throw new CEFormatException("Base64: illegal character '" + (char) buf[i] + "'");
            }
            v[i] = d;
        }

        // len 2, 3 and 4 give 1, 2 and 3 bytes. Example: "TQ==" gives len 2 with values 19 and 16,
        // so (19 << 2) | (16 >>> 4) = 77 = 'M'.
        switch (len) {
            case 2:
                outStream.write((byte) (((v[0] << 2) & 0xFC) | ((v[1] >>> 4) & 0x03)));
                break;
            case 3:
                outStream.write((byte) (((v[0] << 2) & 0xFC) | ((v[1] >>> 4) & 0x03)));
                outStream.write((byte) (((v[1] << 4) & 0xF0) | ((v[2] >>> 2) & 0x0F)));
                break;
            case 4:
                outStream.write((byte) (((v[0] << 2) & 0xFC) | ((v[1] >>> 4) & 0x03)));
                outStream.write((byte) (((v[1] << 4) & 0xF0) | ((v[2] >>> 2) & 0x0F)));
                outStream.write((byte) (((v[2] << 6) & 0xC0) | (v[3] & 0x3F)));
                break;
            default:
                throw new CEFormatException("Base64: bad padding");
        }
    }
}
