// Stand-in for the Getui push SDK: no push service, only the client id (CID) hand-out.
//
// initialize() starts the "service" once (until stopService) and sends the app the client id the
// way the SDK's receiver gets it: a broadcast within the app's own package, action
// "com.igexin.sdk.action.PUSH_EVENT", whose extras hold "action" = 10002 and "clientid" = the id.
// The manifest must declare the app's push receiver with that action. The id is 32 random hex
// digits, made once per process; no messages (action 10001) ever arrive.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {

    private static final String ACTION_PUSH_EVENT = "com.igexin.sdk.action.PUSH_EVENT";
    private static final int EVENT_CLIENT_ID = 10002;

    private static PushManager instance;

    private String clientId;
    private boolean running;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the service if it is not running and sends the client id to the app's receiver.
     */
    public void initialize(Context context) {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        Bundle extras = new Bundle();
        extras.putInt("action", EVENT_CLIENT_ID);
        extras.putString("clientid", clientId);
        Intent intent = new Intent(ACTION_PUSH_EVENT);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    public synchronized void stopService(Context context) {
        running = false;
    }

    /**
     * The client id, or null before the first initialize.
     */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /**
     * Acknowledges a received message. Nothing is sent; true when both ids are given.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null;
    }
}
