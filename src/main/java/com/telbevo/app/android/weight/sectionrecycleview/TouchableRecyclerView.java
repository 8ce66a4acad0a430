/*
 * Keeps the HeaderDecoration most recently added to it, so SectionTouchListener can reach the
 * pinned header. At the start of each gesture it closes swiped-open rows, unless the finger lands
 * on a row that is already open. In search mode, a press on empty space is refused so the touch
 * goes on to the views behind the list.
 */
package com.telbevo.app.android.weight.sectionrecycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telbevo.app.android.adapter.BaseRecyclerAdapter;
import com.telbevo.app.android.weight.SwipeItemLayout;

/**
 * A vertical list that closes swiped-open rows when another part of it is touched. While a search
 * is shown (setSearch(true)) touches on its empty area fall through to the view behind it.
 */
public class TouchableRecyclerView extends RecyclerView {

    private boolean search;
    private HeaderDecoration headerDecoration;

    public TouchableRecyclerView(Context context) {
        this(context, null);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Because the linear manager is set here, the cast in getLinearLayoutManager holds unless
        // another manager replaces it.
        setLayoutManager(new LinearLayoutManager(context));
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return (LinearLayoutManager) getLayoutManager();
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    HeaderDecoration getHeaderDecoration() {
        return headerDecoration;
    }

    @Override
    public void addItemDecoration(ItemDecoration decor, int index) {
        super.addItemDecoration(decor, index);
        if (decor instanceof HeaderDecoration) {
            headerDecoration = (HeaderDecoration) decor;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The check runs once per gesture, on the down event, and only adapters of type
        // BaseRecyclerAdapter offer closeOpenItems.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && getAdapter() instanceof BaseRecyclerAdapter) {
            View child = findChildViewUnder(e.getX(), e.getY());
            // Over empty space child is null, so swipe is null too and every open row closes.
            SwipeItemLayout swipe = findSwipeLayout(child);
            // Touching an opened row leaves it open so its revealed buttons can still be pressed.
            if (swipe == null || !swipe.isOpened()) {
                ((BaseRecyclerAdapter) getAdapter()).closeOpenItems();
            }
        }
        // Normal scrolling interception still applies after the rows are closed.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Refusing the down event means this list gets none of the gesture, so the parent offers
        // it to views underneath.
        if (search && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && findChildViewUnder(e.getX(), e.getY()) == null) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    private SwipeItemLayout findSwipeLayout(View view) {
        // Looks at the row itself and then only its direct children, one level deep.
        if (view instanceof SwipeItemLayout) {
            return (SwipeItemLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof SwipeItemLayout) {
                    return (SwipeItemLayout) group.getChildAt(i);
                }
            }
        }
        return null;
    }
}
