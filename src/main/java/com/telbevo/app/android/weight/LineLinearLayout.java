/*
 * Forces vertical orientation and adds rows at full width and wrapped height. After the children
 * are drawn, it paints a 1-pixel light grey line at the top of each visible row that follows
 * another visible row, so gone or invisible rows leave no doubled or stray line.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical group of form rows with a thin line between neighbouring rows.
 */
public class LineLinearLayout extends LinearLayout {

    private final Paint linePaint = new Paint();

    public LineLinearLayout(Context context) {
        this(context, null);
    }

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        linePaint.setStrokeWidth(1);
    }

    /**
     * Appends a row across the full width; false when there is no row to add.
     */
    public boolean addItem(View item) {
        if (item == null) {
            return false;
        }
        addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return true;
    }

    /**
     * The rows that are PasswordItems, in order.
     */
    public List<PasswordItem> getData() {
        // Rows of other types are skipped, so the list can be shorter than the child count.
        List<PasswordItem> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PasswordItem) {
                items.add((PasswordItem) getChildAt(i));
            }
        }
        return items;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the lines lie on top of them.
        super.dispatchDraw(canvas);
        View previous = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (previous != null) {
                // The line uses the row's own left and right, so margins shorten it. It lies at
                // the row's top, which is where it meets the visible row above.
                canvas.drawLine(child.getLeft(), child.getTop(), child.getRight(), child.getTop(), linePaint);
            }
            previous = child;
        }
    }
}
