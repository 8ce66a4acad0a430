/*
 * Common contract for fingerprint handlers: callers set a StatusListener, then start and stop
 * listening.
 */
package com.telbevo.app.android.fingerprint;

import com.telbevo.app.android.listener.StatusListener;

/**
 * Base class for the fingerprint handlers.
 */

public abstract class FingerprintHandler {

    public abstract void startListening();

    public abstract void stopListening();

    public abstract void setCallback(StatusListener fingerCallback);
}
