/*
 * Receives the telephony callback for mobile data connection changes and logs the new state under
 * its constant name, mapped through getState.
 */
package com.telbevo.app.android.socket;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telbevo.app.android.utils.Logger;

/**
 * Logs the changes of the mobile data connection; the socket itself is restarted by
 * ConnectivityReceiver when the network comes back.
 */
public class PhoneStateMonitor extends PhoneStateListener {
    private static final String logTag = LogTag.getLogTag(PhoneStateMonitor.class);
    public PhoneStateMonitor(Context context) {
        super();
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        Logger.debug(logTag, "Data Connection State = " + getState(state));
    }

    /**
     * Maps the four TelephonyManager data states to their names. Any other value is logged as
     * DATA_UNKNOWN instead of a bare number.
     */
    private String getState(int state) {
        switch (state) {
            case TelephonyManager.DATA_DISCONNECTED:
                return "DATA_DISCONNECTED";
            case TelephonyManager.DATA_CONNECTING:
                return "DATA_CONNECTING";
            case TelephonyManager.DATA_CONNECTED:
                return "DATA_CONNECTED";
            case TelephonyManager.DATA_SUSPENDED:
                return "DATA_SUSPENDED";
            default:
                return "DATA_UNKNOWN";
        }
    }
}
