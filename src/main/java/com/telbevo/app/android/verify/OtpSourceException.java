package com.telbevo.app.android.verify;

/**
 * A code could not be made for an account: it is not stored, or its secret does not decode.
 */
public class OtpSourceException extends Exception {

    public OtpSourceException(String message) {
        super(message);
    }

    /**
     * Keeps the generator's GeneralSecurityException as the cause.
     */
    public OtpSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
