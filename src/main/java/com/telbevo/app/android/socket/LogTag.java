package com.telbevo.app.android.socket;

/**
 * Util methods for log tag.
 */
public class LogTag {
 
	/**
	 * Prefixes the simple class name, so ConnectivityReceiver yields
	 * "Androidpn_ConnectivityReceiver".
	 */
	public static String getLogTag(Class clazz) {
		return  "Androidpn_" + clazz.getSimpleName();
	}
 
}
