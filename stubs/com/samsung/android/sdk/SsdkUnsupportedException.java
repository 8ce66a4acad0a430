// Stand-in for the Samsung SDK: thrown when the device does not support the SDK. Here that is
// always the case.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
