/*
 * Takes touches on the trailing drawable: when the finger lifts within the drawable's width plus
 * the right padding from the right edge, the text is emptied and the event is consumed. All other
 * touches go to EditText.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field whose right-hand drawable, when it has one, clears the text when tapped.
 */
public class DrawclickEdittext extends EditText {

    public DrawclickEdittext(Context context) {
        super(context);
    }

    public DrawclickEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
