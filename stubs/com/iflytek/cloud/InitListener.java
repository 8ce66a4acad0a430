// Stand-in for the iFlytek speech SDK: told whether the verifier engine started.
package com.iflytek.cloud;

public interface InitListener {

    /**
     * @param errorCode ErrorCode.SUCCESS when the engine is ready
     */
    void onInit(int errorCode);
}
