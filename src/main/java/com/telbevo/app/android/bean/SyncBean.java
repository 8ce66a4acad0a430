/*
 * Extends BaseResponse with sync data: a VoiceBean in voice_flytek, a face string, a list of
 * WifiBean entries and an int switches.
 */
package com.telbevo.app.android.bean;

import java.util.List;

public class SyncBean extends BaseResponse {
    public VoiceBean voice_flytek;
    public String face;
    public List<WifiBean> wifi;
    public int switches;

    @Override
    public String toString() {
        // Prints voice_flytek under the label voice, using VoiceBean.toString for its content, and
        // prints the wifi list through List.toString.
        return "SyncBean [voice=" + voice_flytek
                + ", face=" + face + ", wifi=" + wifi + ", switches=" + switches + "]";
    }
}
