/*
 * Callback reporting success or failure, with no payload either way.
 */
package com.telbevo.app.android.listener;

public interface StatusListener {
    void onSuccess();

    void onFailure();
}
