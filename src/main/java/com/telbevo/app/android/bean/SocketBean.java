package com.telbevo.app.android.bean;

/**
 * One message from the push socket: its type (1 is a push) and the hash that proves it came
 * from the server.
 */
public class SocketBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the key is missing, so such a message is never a push.
     */
    private int type;
    private String hash;

    public int getType() {
        return type;
    }

    public String getHash() {
        return hash;
    }
}
