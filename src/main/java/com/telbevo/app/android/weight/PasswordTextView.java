/*
 * An EditText that, in pass mode, erases its own text and hint on each draw and paints a fixed row
 * of ten dots instead; outside pass mode it shows plainText highlighted. plainText is held apart
 * from the view's text, set by setTaxt or captured from typing while focused outside pass mode,
 * and setPass switches modes. For editable views, gaining focus leaves pass mode and losing it
 * returns, and input is limited to a fixed character set once the key listener is configured;
 * non-editable views ignore touches. Length changes go to an optional LengthListener.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.PasswordHighlighter;

public class PasswordTextView extends EditText implements View.OnFocusChangeListener {

    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;

    private int dotRadius;

    // 是否处于密码显示状态
    private boolean passMode;
    /**
     * Allows touch, focus switching and the restricted key listener; read from XML or set through
     * set_edit.
     */
    private boolean editable;
    /**
     * Real value, untouched by the clearing done while drawing in pass mode.
     */
    private String plainText;
    /**
     * Hint saved before masked drawing clears it, restored by setPass(false).
     */
    private String hintText;

    private LengthListener textChangeListener;

    public PasswordTextView(Context context, AttributeSet attributeSet,
                            int defStyle) {
        super(context, attributeSet, defStyle);
        initPaint(attributeSet);
    }

    public PasswordTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint(attributeSet);
    }

    public boolean isPassMode() {
        return passMode;
    }

    /**
     * Leaving pass mode restores the saved hint and the highlighted value; entering it changes
     * nothing visible until the next draw clears the text.
     */
    public void setPass(boolean pass) {

        this.passMode = pass;
        if (!pass) {
            this.setHint(hintText);
            Logger.error(hintText);
            // An empty value is not written back, so the restored hint stays visible.
            if (!TextUtils.isEmpty(plainText))
                this.setText(PasswordHighlighter.highlightBlack(getContext(), plainText));
        }
        configureKeyListener();
    }

    public void set_textchange(LengthListener _textchange) {
        this.textChangeListener = _textchange;
    }

    /**
     * In pass mode only the field is set; the redraw still shows dots.
     */
    public void setTaxt(String plainText) {
        this.plainText = plainText;
        if (!isPassMode()) {
            this.setText(plainText);
        }
        invalidate();
    }

    public String get_hint() {
        return hintText;
    }

    public void set_hint(String _hint) {
        this.hintText = _hint;
    }

    public void set_edit(boolean _edit) {
        this.editable = _edit;
    }

    public String get_text() {
        return plainText;
    }

    private void initPaint(AttributeSet attributeSet) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.new_gray4));
        fontMetrics = paint.getFontMetricsInt();

        // Radius in pixels; drawDots also derives the dot spacing from it.
        this.dotRadius = 10;
        // Pass mode is the default unless the XML attribute overrides it.
        this.passMode = true;

        TypedArray typedArray = getContext().obtainStyledAttributes(
                attributeSet, R.styleable.PasswordTextView);
        readAttributes(typedArray);
    }

    private void readAttributes(TypedArray typedArray) {
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    this.passMode = typedArray.getBoolean(index, true);
                    break;
                case 1:
                    this.editable = typedArray.getBoolean(index, false);
                    break;
            }
        }
        // Recycled before configureKeyListener, which needs both attribute values already read.
        typedArray.recycle();
        configureKeyListener();
    }

    private void configureKeyListener() {
        final String moreCharSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*(){};,./\\~?[]-=+";
        Logger.error(editable + "");
        // Only editable views in pass mode get the focus listener and a DigitsKeyListener that
        // accepts just the listed characters.
        if (editable && passMode) {
            setOnFocusChangeListener(this);
            this.setKeyListener(DigitsKeyListener.getInstance(moreCharSet));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        Logger.error(String.valueOf(length));
        // Only typing outside pass mode updates plainText, so the setText("") done by masked
        // drawing leaves it intact.
        if (hasFocus() && !passMode) {
            plainText = s.toString();
        }
        // The listener sees every change, including the empty text set while drawing in pass mode.
        if (textChangeListener != null) {
            if (length > 0) {
                textChangeListener.onLengthChanged(true, length);
            } else {
                textChangeListener.onLengthChanged(false, length);
                // Outside pass mode, plainText is reset only when a listener is registered.
                if (!passMode) {
                    plainText = "";
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Unmasked views are always enabled; masked views are enabled only when editable.
        if (!passMode) {
            this.setEnabled(true);
        } else {
            prepareForDraw();
            drawDots(canvas);
        }
    }

    private void prepareForDraw() {
        // Saves the hint before clearing it so setPass(false) can restore it; a hint already
        // cleared by an earlier masked draw does not replace the saved one.
        if (hintText == null || !TextUtils.isEmpty(getHint())) {
            hintText = getHint() == null ? "" : getHint().toString();
        }
        // Clearing text and hint leaves an empty field for the dots; this runs on every masked
        // draw.
        setText("");
        setHint("");

        if (editable) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }

    }

    private void drawDots(Canvas canvas) {
        // Centers start at dotRadius and are dotRadius*3 apart; with radius 10 they fall at x 10,
        // 40, ..., 280, leaving 10px gaps, and y is the vertical middle.
        int _x = dotRadius;

        int _y = getHeight() / 2;

        // 10位密码长度
        for (int i = 0; i < 10; i++) {
            canvas.drawCircle((dotRadius * 3 * i + _x), _y, dotRadius, paint);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Non-editable views keep their mode when focus changes.
        if (editable) {
            if (hasFocus) {
                setPass(false);
            } else {
                setPass(true);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops every touch on a non-editable view, so touch cannot focus it.
        return editable ? super.dispatchTouchEvent(event) : false;
    }

    public interface LengthListener {
        public void onLengthChanged(boolean isShow, int length);
    }
}
