// Stand-in for the Getui push SDK: the client id (CID) hand-out and the delivery of pushed messages.
//
// initialize() starts the "service" once per start of the app (until stopService), puts the device
// online with the push cloud stand-in (PushCloud) under its client id, and sends the app the id
// the way the SDK's receiver gets it: a broadcast within the app's own package, action
// "com.igexin.sdk.action.PUSH_EVENT", whose extras hold "action" = 10002 and "clientid" = the id.
// A message pushed to that id arrives the same way on the main thread, with "action" = 10001,
// "payload" = the message's bytes, "taskid" and "messageid". The manifest must declare the app's
// push receiver with that action. The id is 32 random hex digits, made once per process.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    private static final String ACTION_PUSH_EVENT = "com.igexin.sdk.action.PUSH_EVENT";
    private static final int EVENT_MESSAGE = 10001;
    private static final int EVENT_CLIENT_ID = 10002;

    private static PushManager instance;

    private String clientId;
    private boolean running;
    private Context app;

    /**
     * What the push cloud hands this device: the message goes to the app's receiver.
     */
    private final PushCloud.Device device = new PushCloud.Device() {
        @Override
        public void deliver(String taskId, String messageId, byte[] payload) {
            final Bundle extras = new Bundle();
            extras.putInt("action", EVENT_MESSAGE);
            extras.putString("taskid", taskId);
            extras.putString("messageid", messageId);
            extras.putByteArray("payload", payload);
            final Context target;
            synchronized (PushManager.this) {
                target = app;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    send(target, extras);
                }
            });
        }
    };

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the service if it is not running and sends the client id to the app's receiver. A
     * new Application is a new start of the app (under Robolectric each test has its own), where
     * the service starts anew.
     */
    public void initialize(Context context) {
        Context application = context.getApplicationContext();
        synchronized (this) {
            if (running && application == app) {
                return;
            }
            running = true;
            app = application;
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        PushCloud.connect(clientId, device);
        Bundle extras = new Bundle();
        extras.putInt("action", EVENT_CLIENT_ID);
        extras.putString("clientid", clientId);
        send(application, extras);
    }

    public synchronized void stopService(Context context) {
        running = false;
        if (clientId != null) {
            PushCloud.disconnect(clientId);
        }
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

    private static void send(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_PUSH_EVENT);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
