package com.telbevo.app.android.listener;

/**
 * Fires a single action with no arguments and no result.
 */
public interface ActionListener {
    void onAction();
}
