/*
 * Listens for connectivity broadcasts, reads the active network from the system connectivity
 * service and reports the result to the Handler given to the constructor. It sends an empty
 * message with code 4 when the active network is connected and code 5 when there is no active
 * network. A network that exists but is not connected sends nothing.
 */
package com.telbevo.app.android.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.telbevo.app.android.utils.Logger;

/**
 * A broadcast receiver to handle the changes in network connectivity.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String logTag =
            LogTag.getLogTag(ConnectivityReceiver.class);
    private Context appContext;
    private Handler handler;

    /**
     * The handler may be null; onReceive then shows a toast instead of sending code 4 and skips
     * code 5.
     */
    public ConnectivityReceiver(Context cont, Handler hand) {
        appContext = cont;
        handler = hand;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(logTag, "ConnectivityReceiver.onReceive()...");
        String action = intent.getAction();
        Logger.debug(logTag, "action=" + action);
        ConnectivityManager conMan =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is the case reported
        // with code 5.
        if (netInfo != null) {
            Logger.debug(logTag, "Network Type  = " + netInfo.getTypeName());
            Logger.debug(logTag, "Network State = " + netInfo.getState());
            if (netInfo.isConnected()) {
                Logger.infoTrace(logTag,"Network connected");
                if (handler != null) {
                	handler.sendEmptyMessage(4);
                } else {
                	Toast.makeText(context, "Handler null",Toast.LENGTH_SHORT).show();
                }

            }
        } else {
        	if (handler != null) {
        		handler.sendEmptyMessage(5);
        	}
            Logger.errorTagged(logTag, "Network unavailable");
        }
    }
}
