/*
 * Splits its height into 27 equal cells, one for each entry, and draws each entry centred in its
 * cell, the chosen one bold and black and the rest grey. A touch maps y to a cell. The listener
 * and the letter view hear only when the cell changes, and a lift or cancel clears the choice and
 * hides the letter view.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside the password list: A to Z and "#". Touching or sliding over it reports
 * the letter under the finger and shows it in the given TextView until the finger lifts.
 */
public class PasswordSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    /**
     * Index into LETTERS of the highlighted entry; -1 means none.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordSideBar(Context context) {
        this(context, null);
    }

    public PasswordSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 11 sp converted to pixels, so the letters follow the font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            // The baseline puts the middle of the glyph at the cell centre: at a height of 540
            // each cell is 20, so entry 2 is centred at y 50.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a 540-pixel view, y 105 gives 105/540*27 = 5.25, so index 5, "F". A finger more than
        // one cell above the view gives a negative index, and one below it gives 27 or more; the
        // range check ignores both.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (letterView != null) {
                    letterView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // The comparison with chosen means that sliding within one cell reports nothing
                // again.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (letterView != null) {
                        letterView.setText(LETTERS[index]);
                        letterView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // It returns true for every event, so the view keeps getting the moves and the lift of the
        // gesture.
        return true;
    }
}
