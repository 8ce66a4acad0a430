// Stand-in for the iFlytek speech SDK: the one result code the app compares against.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
