/*
 * Callback that hands a single String result to its implementer.
 */
package com.telbevo.app.android.listener;

public interface StringListener {
    void onResult(String str);
}
