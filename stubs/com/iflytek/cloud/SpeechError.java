// Stand-in for the iFlytek speech SDK: an error reported to a listener, carrying its code.
package com.iflytek.cloud;

/**
 * The real class also gives getPlainDescription; this one keeps only the code.
 */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
