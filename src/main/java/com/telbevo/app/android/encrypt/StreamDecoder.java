package com.telbevo.app.android.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * This class defines a stream decoder.
 */

public abstract class StreamDecoder {

    /**
     * Returns the number of bytes in each line.
     */
    protected abstract int bytesPerLine();

    /**
     * Called before the stream is decoded.
     */
    protected void decodeBufferPrefix(PushbackInputStream aStream, OutputStream bStream)
            throws IOException {
    }

    /**
     * Called after the stream is decoded.
     */
    protected void decodeBufferSuffix(PushbackInputStream aStream, OutputStream bStream)
            throws IOException {
    }

    /**
     * Returns the number of bytes that will be returned
     * for each call to decodeAtom.
     */
    protected abstract int bytesPerAtom();

    /**
     * Reads up to len bytes into the buffer one byte at a time.
     * Returns -1 if the stream ended before any byte was read.
     */
    protected int readBytes(InputStream in, byte[] buffer, int offset, int len)
            throws IOException {
        // Returns -1 only when the stream ends before the first byte. A partial read returns the
        // count read, so callers see a short atom at the end.
        int i;
        for (i = 0; i < len; i++) {
            int b = in.read();
            if (b == -1)
                return (i == 0) ? -1 : i;
            buffer[i+offset] = (byte) b;
        }
        return len;
    }

    /**
     * Returns the number of bytes in the next line.
     */
    protected int decodeLinePrefix(PushbackInputStream aStream,
                                   OutputStream bStream)
            throws IOException {
        return bytesPerLine();
    }

    protected void decodeLineSuffix(PushbackInputStream aStream,
                                    OutputStream bStream)
            throws IOException {
    }

    /**
     * Decodes one atom; by default the stream counts as exhausted.
     */
    protected void decodeAtom(PushbackInputStream aStream, OutputStream bStream, int l)
            throws IOException {
        throw new CEStreamExhausted();
    }

    /**
     * Decodes the input stream into the output stream.
     *
     * @param aStream the input stream
     * @param bStream the output stream
     */
    public void decodeStream(InputStream aStream, OutputStream bStream)
            throws IOException {

        int totalBytes = 0;
        int i;
        int numBytesInLine;

        // The PushbackInputStream lets subclasses unread bytes they peeked at while parsing
        // prefixes.
        PushbackInputStream ps = new PushbackInputStream(aStream);

        decodeBufferPrefix(ps, bStream);
        try {
            // The loop ends only when decodeAtom throws CEStreamExhausted. The default decodeAtom
            // throws at once, so subclasses must override it. Other IOExceptions propagate and
            // skip decodeBufferSuffix.
            for ( ;; ) {
                numBytesInLine = decodeLinePrefix(ps, bStream);

                // Decodes full atoms while another full atom fits strictly inside the line. With
                // 4-byte atoms, a 72-byte line decodes 17 atoms here and the 18th below; a 70-byte
                // line decodes 17 here and a 2-byte atom below.
                for (i = 0; i + bytesPerAtom() < numBytesInLine;
                     i += bytesPerAtom()) {
                    decodeAtom(ps, bStream, bytesPerAtom());
                    totalBytes += bytesPerAtom();
                }

                if (i + bytesPerAtom() == numBytesInLine) {
                    decodeAtom(ps, bStream, bytesPerAtom());
                    totalBytes += bytesPerAtom();
                } else {
                    decodeAtom(ps, bStream, numBytesInLine - i);
                    totalBytes += numBytesInLine - i;
                }

                decodeLineSuffix(ps, bStream);
            }
        } catch (CEStreamExhausted e) {
        }
        decodeBufferSuffix(ps, bStream);
    }

    /**
     * Decode the string, byte by byte.
     */
    public byte [] decodeToBytes(String inputString) throws IOException {
        // This deprecated getBytes keeps only the low eight bits of each char, which is enough for
        // ASCII-encoded text.
        byte inputBuffer[] = new byte[inputString.length()];
        inputString.getBytes(0, inputString.length(), inputBuffer, 0);
        ByteArrayInputStream inStream = new ByteArrayInputStream(inputBuffer);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        decodeStream(inStream, outStream);
        return outStream.toByteArray();
    }
}
