package com.telbevo.app.android.activity.listener;

/**
 * check callBack check type
 */
public enum LibraryCheck {
    /**
     * Only the callback type is carried here; the meaning of each value depends on the listener
     * that receives it.
     */
    CHECK, CLICK, EDIT, MANAGER
}
