package com.telbevo.app.android.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This class defines a stream encoder.
 */
public abstract class StreamEncoder {

    /**
     * Returns the number of bytes encoded on each line.
     */
    protected abstract int bytesPerLine();

    /**
     * Returns the number of bytes to be read at a time
     * for each call to encodeAtom.
     */
    protected abstract int bytesPerAtom();

    /**
     * Encodes one atom into the output stream.
     */
    protected abstract void encodeAtom(OutputStream outStream, byte[] data, int offset, int len)
            throws IOException;

    /**
     * Stream encode prefix.  Wraps the output stream in a PrintStream.
     */
    protected void encodeBufferPrefix(OutputStream aStream)
            throws IOException {
        // printStream exists only after this runs. An override that does not call super leaves
        // encodeLineSuffix with a null stream.
        printStream = new PrintStream(aStream);
    }
    protected PrintStream printStream;

    /**
     * Stream encode suffix.  Defaults to empty implementation.
     */
    protected void encodeBufferSuffix(OutputStream aStream)
            throws IOException {
    }

    /**
     * Line prefix.  Defaults to emtpy implementation.
     */
    protected void encodeLinePrefix(OutputStream aStream, int aLength)
            throws IOException {
    }

    /**
     * Line suffix. Defaults to a line break.
     */
    protected void encodeLineSuffix(OutputStream aStream)
            throws IOException {
        printStream.println();
    }

    /**
     * Reads up to buffer.length bytes one byte at a time and
     * returns the number of bytes read.
     */
    protected int readBytes(InputStream in, byte[] buffer)
            throws IOException {
        // Stops early only at end of input, so a short count means the input is exhausted.
        int bufsize = buffer.length;
        int len = 0;
        while (len  <  bufsize) {
            int b = in.read();
            if (b == -1) {
                return len;
            }
            buffer[len] = (byte) b;
            len ++;
        }
        return len;
    }

    /**
     * This method encodes a stream.
     */
    public void encodeStream(InputStream inStream, OutputStream outStream)
            throws IOException {
        int j;
        int numBytes;
        byte[] tmpbuffer = new byte[bytesPerLine()];

        encodeBufferPrefix(outStream);

        // Each pass encodes one line of up to bytesPerLine bytes. With 57-byte lines and 60 input
        // bytes, a full line is followed by a 3-byte line, and the short line ends the loop.
        // Exactly 57 bytes need one more read that returns 0. Empty input writes no lines but
        // still runs the prefix and suffix.
        while (true) {
            numBytes = readBytes(inStream, tmpbuffer);
            if (numBytes == 0) {
                break;
            }
            encodeLinePrefix(outStream, numBytes);
            for (j = 0; j < numBytes; j += bytesPerAtom()) {
                // The last atom of a line may be short: with 3-byte atoms, a 10-byte line ends
                // with a 1-byte atom.
                if ((j + bytesPerAtom()) <= numBytes) {
                    encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
                } else {
                    encodeAtom(outStream, tmpbuffer, j, (numBytes)- j);
                }
            }

            encodeLineSuffix(outStream);
            if (numBytes < bytesPerLine()) {
                break;
            }
        }
        encodeBufferSuffix(outStream);
    }

    /**
     * Encode the buffer in <i>aBuffer</i> and return the encoded
     * result as a String.
     */
    public String encodeToString(byte aBuffer[]) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        ByteArrayInputStream inStream = new ByteArrayInputStream(aBuffer);
        try {
            encodeStream(inStream, outStream);
        } catch (Exception e) { //should never happen
            throw new Error("CharacterEncoder.encodeBuffer internal error");
        }
        // toString decodes the output with the default charset.
        return outStream.toString();
    }
}
