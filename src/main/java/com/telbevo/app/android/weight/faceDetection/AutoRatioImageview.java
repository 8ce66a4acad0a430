/*
 * Sizes an ImageView to the width its parent offers and derives the height from the drawable's
 * aspect ratio, so a picture spans the row without distortion; when no drawable has a positive
 * intrinsic size, ordinary ImageView measuring applies.
 */
package com.telbevo.app.android.weight.faceDetection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as it is given, whose height keeps its picture's proportions.
 */
public class AutoRatioImageview extends ImageView {

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Drawables such as plain colours report a negative intrinsic size, and dividing by a zero
        // width would throw, so these cases fall back to the superclass.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates: width 1080 with a 400x300 drawable gives 1080 * 300 / 400
        // = 810.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
