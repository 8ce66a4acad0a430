/*
 * Draws 27 index characters in rows, which either have a fixed height or share the view's height
 * evenly. Down and move events map y to a row, show that letter and move the attached ListView to
 * that section; every other action hides the letter view.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index beside a list: touching or sliding over a letter shows it in the given TextView
 * and scrolls the list to the first row of that letter, found through the list adapter's
 * SectionIndexer.getPositionForSection(letter).
 */
public class SideBar extends View {
    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;
    private int itemHeight;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Height of one letter row in pixels; 0 or less spreads the letters over the view's height.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        invalidate();
    }

    private float rowHeight() {
        // With no fixed height, a 540-pixel view gives rows of 20 pixels.
        return itemHeight > 0 ? itemHeight : (float) getHeight() / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        // Limiting the size by the width keeps letters inside a narrow bar: a 20-pixel row in a
        // 12-pixel-wide bar gives 8.4-pixel text.
        paint.setTextSize(Math.min(row, getWidth()) * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits three quarters of the way down the row; with 20-pixel rows, row 0
            // is drawn at y 15.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, row * i + row * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y is divided by the same row height used for drawing, so a touch matches the letter
        // drawn under it.
        int index = (int) (event.getY() / rowHeight());
        // The action is not masked, so secondary-pointer actions fall to default and hide the
        // letter view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < LETTERS.length) {
                    // There is no changed-row check: every move, even within one row, shows the
                    // letter and sets the selection again.
                    showLetter(LETTERS[index]);
                }
                break;
            default:
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return true;
    }

    private void showLetter(char letter) {
        if (textView != null) {
            textView.setText(String.valueOf(letter));
            textView.setVisibility(View.VISIBLE);
        }
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            // The char widens to its int code, so the section asked for is the character code, 65
            // for 'A'.
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            // -1 is taken as no row for this letter, and the list stays where it is.
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }
}
