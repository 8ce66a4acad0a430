package com.telbevo.app.android.listener;

/**
 * Asks for the next page of a list (EndlessScrollListener calls it at the end of the list).
 */
public interface ActionListener {
    void onLoadMore();
}
