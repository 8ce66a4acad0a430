/*
 * A ListView that draws one extra header view over its top, outside its normal children: it
 * measures and lays out the header itself and draws it after the rows. updatePinnedHeader asks the
 * adapter, which must implement PinnedHeaderAdapter, for a state for the first visible position,
 * then hides the header, pins it at the top, or shifts it up so the next row can push it off.
 * onLayout runs this update after each layout pass.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

    public PinnedHeaderListView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    /**
     * Not added as a child, so this class measures, lays out and draws it by hand.
     */
    private View pinnedHeader;
    private int headerWidth;
    private int headerHeight;
    private PinnedHeaderAdapter adapter;
    /**
     * Set by updatePinnedHeader; dispatchDraw skips the header while false.
     */
    private boolean headerVisible = true;

    public void setPinnedHeader(View pHeader) {
        this.pinnedHeader = pHeader;
        // Requests layout so the new header gets measured and positioned.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not a PinnedHeaderAdapter makes this cast throw ClassCastException.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // Measured with the list's own specs, so the header can span the list's width.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            // Repositions the header for the current first visible row after every layout.
            updatePinnedHeader(this.getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the header covers them.
        super.dispatchDraw(canvas);
        if (pinnedHeader != null && headerVisible) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    public void updatePinnedHeader(int position) {

        if (pinnedHeader == null)
            return;
        // State 0 hides the header, 1 pins it at the top, 2 shows it and may push it up.
        int pinnedHeaderState = adapter.measureItem(position);

        switch (pinnedHeaderState) {
            case 0: {
                headerVisible = false;
                break;
            }
            case 1: {
                adapter.positionItem(pinnedHeader, position, 0);
                headerVisible = true;
                // Resets the header to the top in case state 2 had shifted it.
                pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                break;
            }
            case 2: {
                adapter.positionItem(pinnedHeader, position, 0);
                headerVisible = true;
                View firstView = getChildAt(0);
                // 计算ListView中第一个View的bottom
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int height = pinnedHeader.getHeight();
                    int y;
                    // 如果第一个view可见的部分小于pinnedHeader高度，那么要把它上推
                    if (bottom < height) {
                        // e.g. first row bottom 30 and header height 50 give y = -20, so the
                        // header spans -20 to 30 and its bottom meets the row's bottom.
                        y = (bottom - height);
                    } else {
                        y = 0;
                    }
                    // Lays out again only when the offset actually changes.
                    if (pinnedHeader.getTop() != y) {
                        pinnedHeader.layout(0, y, headerWidth, headerHeight + y);
                    }
                }
                break;
            }
        }
    }
}
