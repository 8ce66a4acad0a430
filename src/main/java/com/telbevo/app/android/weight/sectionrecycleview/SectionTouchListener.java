/*
 * Intercepts a gesture only when it lands on the header pinned by the list's HeaderDecoration and
 * the gesture detector reports a single tap. Interception happens on the tap's final up event, so
 * the row drawn under the header never receives that tap as a click. Every other touch passes
 * through to the list unchanged.
 */
package com.telbevo.app.android.weight.sectionrecycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Keeps taps on the header pinned at the top of a TouchableRecyclerView from reaching the row
 * drawn underneath it.
 */
public class SectionTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector tapDetector;

    public SectionTouchListener(Context context) {
        // Returning true here makes the detector report true on the up event that ends a tap.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!(rv instanceof TouchableRecyclerView)) {
            return false;
        }
        HeaderDecoration decoration = ((TouchableRecyclerView) rv).getHeaderDecoration();
        // Lists without a HeaderDecoration, or touches outside the pinned header, are never
        // intercepted.
        if (decoration == null || !decoration.isOnPinnedHeader((int) e.getX(), (int) e.getY())) {
            return false;
        }
        return tapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
