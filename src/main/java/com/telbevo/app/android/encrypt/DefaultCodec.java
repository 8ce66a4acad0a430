package com.telbevo.app.android.encrypt;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码器（经典 BASE64 字符编码器）。
 * Each line holds 57 bytes (76 chars) and ends with the line separator written by
 * {@link #encodeLineSuffix}; the last line, however short, ends with one too.
 */
public class DefaultCodec extends StreamEncoder {

    /** Base64 字符表 */
    private static final char[] PEM_ARRAY = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };

    /**
     * 3 bytes per atom.
     */
    @Override
    protected int bytesPerAtom() {
        // 3 bytes become 4 chars. With 57 bytes per line, that is 76 chars per line.
        return 3;
    }

    /**
     * 57 bytes per line, i.e. 76 chars.
     */
    @Override
    protected int bytesPerLine() {
        return 57;
    }

    /**
     * Same output as the inherited printStream.println(), but written straight to the given
     * stream: the inherited printStream is an instance field, and this encoder is shared
     * (AesUtils.defaultCodec), so concurrent calls must not go through it.
     */
    @Override
    protected void encodeLineSuffix(OutputStream aStream) throws IOException {
        // The separator follows the platform property, or '\n' if it is unset. PassThroughCipher
        // skips both '\r' and '\n', so either decodes.
        aStream.write(System.getProperty("line.separator", "\n").getBytes("US-ASCII"));
    }

    /**
     * 编码一个原子：1-3 个字节写成 4 个字符，不足 3 字节时用 '=' 补齐。
     */
    @Override
    protected void encodeAtom(OutputStream outStream, byte[] data, int offset, int len)
            throws IOException {
        byte a, b, c;

        if (len == 1) {
            a = data[offset];
            // The bytes are signed, so >>> on a negative one sign-extends. The masks keep only the
            // wanted 6 bits.
            outStream.write(PEM_ARRAY[(a >>> 2) & 0x3F]);
            // The one byte's low 2 bits become the top of the second char, whose other bits are
            // zero.
            outStream.write(PEM_ARRAY[(a << 4) & 0x30]);
            outStream.write('=');
            outStream.write('=');
        } else if (len == 2) {
            a = data[offset];
            b = data[offset + 1];
            outStream.write(PEM_ARRAY[(a >>> 2) & 0x3F]);
            outStream.write(PEM_ARRAY[((a << 4) & 0x30) + ((b >>> 4) & 0x0F)]);
            outStream.write(PEM_ARRAY[(b << 2) & 0x3C]);
            outStream.write('=');
        } else {
            a = data[offset];
            b = data[offset + 1];
            c = data[offset + 2];
            // Example: "Man" (0x4D 0x61 0x6E) gives the 6-bit values 19, 22, 5 and 46, which is
            // "TWFu".
            outStream.write(PEM_ARRAY[(a >>> 2) & 0x3F]);
            outStream.write(PEM_ARRAY[((a << 4) & 0x30) + ((b >>> 4) & 0x0F)]);
            outStream.write(PEM_ARRAY[((b << 2) & 0x3C) + ((c >>> 6) & 0x03)]);
            outStream.write(PEM_ARRAY[c & 0x3F]);
        }
    }
}
