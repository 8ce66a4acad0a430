// Stand-in for the iFlytek speech SDK: the listener of a one-shot request (password list, model
// commands).
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener {

    void onEvent(int eventType, Bundle params);

    /**
     * The reply, UTF-8 JSON text.
     */
    void onBufferReceived(byte[] buffer);

    /**
     * Called last; error is null when the request succeeded.
     */
    void onCompleted(SpeechError error);
}
