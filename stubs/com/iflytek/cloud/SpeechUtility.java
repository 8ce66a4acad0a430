// Stand-in for the iFlytek speech SDK: the process-wide setup that must run before any verifier.
package com.iflytek.cloud;

import android.content.Context;

/**
 * createUtility takes "key=value" pairs separated by commas; it needs a non-empty appid. Without
 * it, no utility is made and verifiers report an engine failure from onInit.
 */
public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        if (params != null) {
            for (String pair : params.split(",")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && "appid".equals(keyValue[0].trim())) {
                    appId = keyValue[1].trim();
                }
            }
        }
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        utility = new SpeechUtility();
        return utility;
    }

    static synchronized boolean isCreated() {
        return utility != null;
    }
}
