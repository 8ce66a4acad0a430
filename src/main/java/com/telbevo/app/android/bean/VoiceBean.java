/*
 * Serializable pair of voiceid and regid strings that SyncBean embeds; toString prints both, e.g.
 * VoiceBean [voiceid=null, regid=null] when unset.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class VoiceBean implements Serializable {

	private static final long serialVersionUID = 12000032312424881L;

	public String voiceid;
	
	public String regid;

	@Override
	public String toString() {
		return "VoiceBean [voiceid=" + voiceid
				+ ", regid=" + regid + "]";
	}
}
