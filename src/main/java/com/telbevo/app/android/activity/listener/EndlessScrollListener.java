/*
 * Tracks the visible adapter positions while the list moves down, and calls
 * loadMoreCallback.onLoadMore when scrolling stops with the adapter's final item visible after a
 * downward move. onScrolled records the direction and the positions; onScrollStateChanged reads
 * them later, so the two share lastVisiblePosition and scrollingDown. The end check compares
 * against the count of the adapter passed to the constructor, so that adapter must be the one the
 * watched RecyclerView shows.
 */
package com.telbevo.app.android.activity.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.telbevo.app.android.listener.ActionListener;

/**
 * Calls onLoadMore once the list settles at its last item after a downward scroll.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    RecyclerView.Adapter adapter;
    ActionListener loadMoreCallback;
    int lastVisiblePosition = 0, firstVisiblePosition = 0;
    private boolean scrollingDown;
    /**
     * Never assigned in this class, so it stays 0 and any nonzero dy counts as significant.
     */
    private int scrollThreshold;

    public EndlessScrollListener(RecyclerView.Adapter adapter, ActionListener loadMoreCallback) {
        this.adapter = adapter;
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        boolean isSignificantDelta = Math.abs(dy) > scrollThreshold;
        if (isSignificantDelta) {
            // Positions are refreshed only on downward deltas. An upward delta just clears
            // scrollingDown, which blocks the load until the user scrolls down again.
            if (dy > 0) {
                scrollingDown = true;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                layoutManager.getItemCount();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastVisiblePosition = linearManager.findLastVisibleItemPosition();
                    firstVisiblePosition = linearManager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    lastVisiblePosition = gridManager.findLastVisibleItemPosition();
                    firstVisiblePosition = gridManager.findFirstVisibleItemPosition();

                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
                    // The array is sized by the span count, one slot per span that findLastVisibleItemPositions
                    // fills.
                    int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                    staggeredManager.findLastVisibleItemPositions(lastPositions);
                    // Staggered spans end at different positions, so the largest entry is taken;
                    // spans ending at 7, 9 and 8 give 9.
                    lastVisiblePosition = findMaxValue(lastPositions);
                    // Reuses lastPositions as the output buffer, overwriting it, and keeps only
                    // span 0's first visible position.
                    firstVisiblePosition = staggeredManager.findFirstVisibleItemPositions(lastPositions)[0];
                }
            } else {
                scrollingDown = false;
            }
        }
    }

    /**
     * Linear scan seeded with numbers[0], so the array needs at least one element.
     */
    private int findMaxValue(int[] numbers) {
        int maxVal = numbers[0];
        for (int value : numbers) {
            if (value > maxVal) {
                maxVal = value;
            }
        }
        return maxVal;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        int lastPosition = this.adapter.getItemCount();
        // With 20 items, a last visible position of 19 gives 19 + 1 == 20, so the callback fires
        // once the list comes to rest. At 18 it does not fire.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition + 1 == lastPosition && scrollingDown) {
            loadMoreCallback.onLoadMore();
        }
    }
}
