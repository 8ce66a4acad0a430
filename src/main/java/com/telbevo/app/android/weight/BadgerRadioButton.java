/*
 * Lets the RadioButton draw itself first, then, when a badge text is set, adds a red circle near
 * the top and right of centre. The text is centred in white in that circle unless it is the dot
 * marker, which gets a smaller circle with no text.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A tab (RadioButton) with a red badge at its top right: setBadger("") hides it, "-1" shows a
 * plain dot, any other text is shown in the badge (a count).
 */
public class BadgerRadioButton extends RadioButton {

    private String badger = "";
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgerRadioButton(Context context) {
        this(context, null);
    }

    public BadgerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is in scaled pixels, so the badge text follows the user's font size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadger(String badger) {
        // Null is stored as an empty string, so the empty check in onDraw hides the badge.
        this.badger = badger == null ? "" : badger;
        invalidate();
    }

    public String getBadger() {
        return badger;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(badger))
            return;
        float density = getResources().getDisplayMetrics().density;
        boolean dot = "-1".equals(badger);
        float radius = (dot ? 4 : 8) * density;
        // The badge sits 14 dp right of the horizontal centre and 2 dp below the top. A count
        // badge at density 2 has radius 16 and centre y 20.
        float cx = getWidth() / 2f + 14 * density;
        float cy = radius + 2 * density;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        if (!dot) {
            // Ascent is negative, so subtracting half of descent plus ascent puts the middle of
            // the glyphs on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(badger, cx, baseline, textPaint);
        }
    }
}
