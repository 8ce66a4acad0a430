/*
 * Keeps the real password in realPwd while the field shows a fixed placeholder string at 9sp when
 * unfocused and the real value at 16sp when focused. The constructors register the view as its own
 * TextWatcher. Masking only happens after setIsPwd(true), which loads the placeholder and
 * registers the focus listener that swaps the two texts. While focused, afterTextChanged removes
 * every character outside moreCharSet, and each change is reported to an optional LengthListener.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.PasswordHighlighter;

/**
 * @Description 密码输入框
 */
public class PasswordEdittext extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Last real text, captured on each non-placeholder change or on focus loss; it is cleared when
     * the text becomes empty, but only if a listener is set.
     */
    private String realPwd = "";
    private LengthListener textChangeListener;
    private String passwordPlaceholder;
    /**
     * Text before the latest edit, recorded in beforeTextChanged while focused, so
     * afterTextChanged can tell whether anything changed.
     */
    private String lastText = "";
    private boolean isPwd;
    /**
     * Characters allowed in a password; afterTextChanged removes any other character while the
     * field has focus.
     */
    private String moreCharSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*(){};,./\\~?[]-=+";

    public PasswordEdittext(Context context) {
        super(context);
        addWatcher();
    }

    public PasswordEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        addWatcher();
    }

    public PasswordEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addWatcher();
    }

    /**
     * @Description 注册文本监听
     */
    private void addWatcher() {
        this.addTextChangedListener(this);
    }

    public void setTextchange(LengthListener textchange) {
        this.textChangeListener = textchange;
    }

    /**
     * @return String
     * @Description 获取真实密码
     */
    public String getRealPwd() {
        return realPwd;
    }

    public void setIsPwd(boolean isPwd) {
        this.isPwd = isPwd;
        if (isPwd) {
            setOnFocusChangeListener(this);
            passwordPlaceholder = getResources().getString(R.string.passwordtype);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        // The placeholder is skipped so that masking does not overwrite realPwd; the nested
        // onTextChanged caused by the setText below stops at this check.
        if (isPwd && !passwordPlaceholder.equals(s.toString())) {
            realPwd = s.toString();
            // Text arriving while unfocused, such as a value set from code, is stored and then
            // replaced by the placeholder.
            if (!hasFocus() && length > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                setText(passwordPlaceholder);
            }
        }
        if (textChangeListener != null) {
            // isShow is true only for non-empty text, e.g. three characters report (true, 3) and
            // empty text reports (false, 0).
            if (length > 0) {
                textChangeListener.onLengthChanged(true, length);
            } else {
                textChangeListener.onLengthChanged(false, length);
                realPwd = "";
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // An empty field is left alone in both directions, so its hint stays visible.
        if (getText().length() > 0) {
            if (hasFocus) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                setText(PasswordHighlighter.highlightBlack(getContext(), realPwd));
            } else {
                // Saved before the placeholder replaces the text; the placeholder's own pass
                // through onTextChanged leaves this value alone.
                realPwd = getText().toString();
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                setText(passwordPlaceholder);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (hasFocus()) {
            lastText = s.toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only focused password fields are filtered, so the placeholder set on blur is never
        // touched.
        if (isPwd && hasFocus()) {
            String newText = s.toString();
            if (!newText.equals(lastText)) {
                StringBuffer sb = new StringBuffer();
                int sel = getSelectionStart();
                int cursor = sel;
                // Keeps allowed characters and moves the cursor back one for each dropped
                // character before it, e.g. "abéc" with the cursor at 4 becomes "abc" with the
                // cursor at 3.
                for (int i = 0, l = newText.length(); i < l; i++) {
                    if (moreCharSet.indexOf((int) newText.charAt(i)) >= 0) {
                        sb.append(newText.charAt(i));
                    } else if (i < sel) {
                        cursor--;
                    }
                }
                // The setText below runs the watcher again; that pass finds nothing to drop and so
                // makes no further setText call.
                lastText = sb.toString();
                if (!lastText.equals(newText)) {
                    setText(lastText);
                    // setText moves the cursor to the start, so it is put back where it was.
                    setSelection(Math.max(0, Math.min(cursor, lastText.length())));
                }
            }
        }
    }

    /**
     * Receives every text change: isShow is true when the field is non-empty, and length is the
     * current character count.
     */
    public interface LengthListener {
        public void onLengthChanged(boolean isShow, int length);
    }
}
