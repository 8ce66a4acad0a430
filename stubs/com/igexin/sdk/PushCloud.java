// Stand-in for the Getui push cloud (which cannot be had): it carries an app server's message to the device online under the client id (CID) the server names.
//
// The app's backend (the stand-in server) and the phone (the app under Robolectric) run in one
// JVM here, so the hand-over is in process: PushManager.initialize puts the device online under
// its client id, stopService takes it off, and pushToSingle hands a payload to that device, which
// PushManager then delivers to the app's receiver as the SDK does (action 10001). A payload for a
// client id that is not online is not kept (the real service holds it for a while). Nothing here
// needs Android, so the stand-in server can call it when it runs on its own.
package com.igexin.sdk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushCloud {

    /**
     * A device online under a client id: it delivers a message to its app.
     */
    interface Device {
        void deliver(String taskId, String messageId, byte[] payload);
    }

    private static final Map<String, Device> online = new HashMap<String, Device>();

    private PushCloud() {
    }

    static synchronized void connect(String clientId, Device device) {
        online.put(clientId, device);
    }

    static synchronized void disconnect(String clientId) {
        online.remove(clientId);
    }

    /**
     * Pushes the payload (its UTF-8 bytes, as the SDK hands them over) to the device online under
     * the client id, as one task with one message; false when no device is online under it.
     */
    public static boolean pushToSingle(String clientId, String payload) {
        Device device;
        synchronized (PushCloud.class) {
            device = online.get(clientId);
        }
        if (device == null) {
            return false;
        }
        device.deliver(newId(), newId(), payload.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
