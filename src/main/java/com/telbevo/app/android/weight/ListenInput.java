/*
 * Registers itself as its own TextWatcher in both constructors and uses only afterTextChanged,
 * which passes the full current text to the callback when one is set. The other two watcher
 * methods do nothing.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telbevo.app.android.listener.StringListener;

/**
 * A text field that hands its whole text to a StringListener after every change.
 */
public class ListenInput extends EditText implements TextWatcher {

    private StringListener inputCallback;

    public ListenInput(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public ListenInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setInputcallback(StringListener inputCallback) {
        this.inputCallback = inputCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without a callback, edits are ignored; a callback set later hears only changes made
        // after that.
        if (inputCallback != null) {
            // This runs for every edit, typed or set from code.
            inputCallback.onResult(s.toString());
        }
    }
}
