/*
 * Callback reporting a list row position and which LibraryCheck action happened.
 */
package com.telbevo.app.android.activity.listener;

/**
 * check callBack
 */
public interface OnLibraryCheckListener {
    public void onLibraryCheck(int position,LibraryCheck checkType);
}
