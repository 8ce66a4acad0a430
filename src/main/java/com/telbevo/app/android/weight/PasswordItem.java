/*
 * Builds a labelled row that shows a value either in an editable PasswordEdittext, when canWrite
 * is set, or in a read-only TextView, both looked up in the inflated layout. Setters and XML
 * attributes only fill fields; onFinishInflate, also reached through rebuildViews, reads them to
 * pick the view, wire the clear or delete button, set password mode, hint and length limit, and
 * keep the chosen view in inputView. Values from setNormalText or setTextAndMode are held in
 * inputText, reapplied on binding, and compared with the shown text by getChange. Length changes
 * from the edit text return through onLengthChanged to toggle the clear button or update a
 * counter.
 */
package com.telbevo.app.android.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.PasswordHighlighter;

public class PasswordItem extends LinearLayout implements View.OnClickListener,
        PasswordEdittext.LengthListener {
    private String itemName;
    private String inputHint;
    /**
     * True shows the value as text; false turns the editable field into a password field and makes
     * the read-only view show the placeholder.
     */
    private boolean isText = true;
    private boolean canWrite;
    private boolean hasDel = false;
    private boolean multiLine = false;
    /**
     * Text size in sp, chosen by setTextAndMode for read-only rows: 16, 12 when flag is set, or 9
     * for the placeholder.
     */
    private int textSize = 16;
    /**
     * Applied as an InputFilter.LengthFilter in onFinishInflate; the default sets no practical
     * limit.
     */
    private int maxLength = Integer.MAX_VALUE;
    /**
     * Value last set from code, kept so binding can apply it and getChange can compare against it.
     */
    private Spannable inputText;
    private TextView nameView;
    private ImageView clearButton;
    private ImageView urlDelButton;
    private OnClickListener listener;
    private TextView inputView;
    private TextView numView;
    /**
     * Only the flag constructor sets this; any value above -1 makes read-only text use 12sp.
     */
    int flag = -1;
    private String ptemId;

    public PasswordItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public PasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Inflates original_layout instead of passworditem, so that layout must hold the same ids that
     * onFinishInflate looks up.
     */
    public PasswordItem(Context context, boolean can_write, int flag) {
        super(context);
        this.canWrite = can_write;
        this.flag = flag;
        LayoutInflater.from(getContext()).inflate(R.layout.original_layout,
                this, true);
    }

    public PasswordItem(Context context, boolean can_write) {
        super(context);
        this.canWrite = can_write;
        LayoutInflater.from(getContext()).inflate(R.layout.passworditem, this,
                true);
    }

    public PasswordItem(Context context, boolean can_write, boolean hasDel) {
        super(context);
        this.canWrite = can_write;
        this.hasDel = hasDel;
        LayoutInflater.from(getContext()).inflate(R.layout.passworditem, this,
                true);
    }

    /**
     * Reruns the binding in onFinishInflate, which is the only place the fields are read; call it
     * after the setters when the row is built in code.
     */
    public void rebuildViews() {
        onFinishInflate();
    }

    public void setPtemId(String ptemId) {
        this.ptemId = ptemId;
    }

    public String getPtemId() {
        return ptemId;
    }

    /**
     * Used only by the URL delete button, which onFinishInflate wires when hasDel is set, so it
     * must be set before binding.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setItem_name(String item_name) {
        this.itemName = item_name;
    }

    public void setCan_write(boolean can_write) {
        this.canWrite = can_write;
    }

    public void setInput_hint(String input_hint) {
        this.inputHint = input_hint;
    }

    public void setLength(int len) {
        this.maxLength = len;
    }

    /**
     * Returns the value last set from code, not what the user typed; getInputS gives the shown
     * text.
     */
    public String getInput_name() {
        return inputText.toString();
    }

    /**
     * @return Boolean
     * @Description 判断内容是否修改
     */
    public boolean getChange() {
        // A read-only row never counts as changed; otherwise any difference between shown text and
        // the stored value counts, e.g. stored "abc" and shown "abd" gives true.
        if (!canWrite) {
            return false;
        }
        if (inputText.toString().equals(inputView.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * @return String
     * @Description 获取密码
     */
    public String getPwd() {
        // The cast holds because a writable row binds a PasswordEdittext; text rows and read-only
        // rows return an empty string.
        return !canWrite || isText ? "" : ((PasswordEdittext) inputView)
                .getRealPwd();
    }

    /**
     * @param @param input_name 密码类型不适合
     * @return void
     * @Description 设置普通文本
     */
    public void setNormalText(String input_name) {
        // A null value becomes empty; the gray span covers the whole string, and the current
        // textSize, possibly changed by setTextAndMode, is applied.
        inputText = new SpannableString(input_name == null ? "" : input_name);
        inputText
                .setSpan(new ForegroundColorSpan(getResources().getColor(
                                R.color.password_textgray)), 0, inputText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (inputView != null) {
            inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            inputView.setText(inputText);
        }
    }

    public void setTextAndMode(String input_name, boolean isText) {
        Log.e("111", "222===");
        inputText = new SpannableString(input_name == null ? "" : input_name);
        this.isText = isText;
        // Only read-only rows get special display; a writable row shows the raw value and keeps
        // its text size.
        if (!canWrite) {
            if (isText) {
                // Text mode shows the value highlighted, at 12sp for rows built with a flag and
                // 16sp otherwise.
                inputText = PasswordHighlighter.highlightBlack(getContext(),
                        input_name);
                if (flag > -1) {
                    textSize = 12;
                } else {
                    textSize = 16;
                }
            } else {
                // Password mode never shows the value: the placeholder string is shown at 9sp.
                inputText = new SpannableString(getResources().getString(
                        R.string.passwordtype));
                textSize = 9;
            }
        }
        // Before binding, inputView is null and the value is only stored; onFinishInflate later
        // applies the text but not textSize.
        if (inputView != null) {
            inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            inputView.setText(inputText);
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet,
                R.styleable.PasswordItem);
        // Only attributes present in the XML are visited, so the rest keep their field defaults;
        // they are read before inflating so binding sees them.
        int N = attributes.getIndexCount();
        for (int i = 0; i < N; i++) {
            int index = attributes.getIndex(i);
            applyAttribute(index, attributes);
        }
        attributes.recycle();
        LayoutInflater.from(context).inflate(R.layout.passworditem, this, true);
    }

    private void applyAttribute(int index, TypedArray attributes) {
        // Indexes are positions within the PasswordItem styleable array, so this mapping must
        // follow its declaration order.
        if (index == 1) {
            this.itemName = attributes.getString(index);
        } else if (index == 4) {
            this.canWrite = attributes.getBoolean(index, false);
        } else if (index == 6) {
        } else if (index == 2) {
            this.inputHint = attributes.getString(index);
        } else if (index == 5) {
            this.isText = attributes.getBoolean(index, true);
        } else if (index == 0) {
        } else if (index == 7) {
            this.multiLine = attributes.getBoolean(index, false);
        } else if (index == 8) {
            this.maxLength = attributes.getInt(index, 200);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) this.findViewById(R.id.passworditem_name);
        nameView.setText(itemName);
        // A writable row binds the edit text and makes this row its length listener, so typing
        // drives the clear button or counter.
        if (canWrite) {
            PasswordEdittext editText = (PasswordEdittext) this
                    .findViewById(R.id.passworditem_edittext);
            editText.setVisibility(VISIBLE);
            editText.setSingleLine(!multiLine);
            editText.setTextchange(this);
            // With hasDel the delete button uses the external listener and clearButton stays
            // unbound, which is why onLengthChanged returns early for such rows.
            if (hasDel) {
                urlDelButton = (ImageView) this
                        .findViewById(R.id.passworditem_urldel);
                urlDelButton.setVisibility(VISIBLE);
                urlDelButton.setOnClickListener(listener);
            } else {
                clearButton = (ImageView) this
                        .findViewById(R.id.passworditem_edtclear);
                clearButton.setOnClickListener(this);
            }
            // Non-text rows enable password mode, which loads the placeholder and masks the field
            // on focus loss.
            editText.setIsPwd(!this.isText);
            if (multiLine) {
                numView = (TextView) this.findViewById(R.id.passworditem_num);
                // The counter starts at 0 out of the notelength resource and is updated by
                // onLengthChanged.
                numView.setText("0/"
                        + getResources().getInteger(R.integer.notelength));
                numView.setVisibility(VISIBLE);
            }
            inputView = editText;
        } else {
            TextView textView = (TextView) this
                    .findViewById(R.id.passworditem_textview);
            textView.setVisibility(VISIBLE);
            // Read-only text uses 16sp and the placeholder 9sp, matching the sizes setTextAndMode
            // uses.
            if (this.isText) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            }
            inputView = textView;
        }
        // Reapplies a value set before binding; an empty value leaves the view's text unchanged.
        if (!TextUtils.isEmpty(inputText)) {
            inputView.setText(inputText);
        }
        if (!TextUtils.isEmpty(inputHint)) {
            inputView.setHint(inputHint);
        }
        // Replaces any filters on the view; e.g. maxLength 20 cuts both typing and setText at 20
        // characters.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                maxLength)});
    }

    /**
     * @return String
     * @Description 获取显示内容
     */
    public String getInputS() {
        // Returns what is shown now; an unfocused password field shows the placeholder here, so
        // getPwd gives the real value.
        return inputView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.passworditem_edtclear:
                // Clearing restores 16sp because the placeholder is shown at 9sp; the empty text
                // reaches onLengthChanged and hides this button.
                inputView.setText("");
                inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLengthChanged(boolean isShow, int length) {
        // Rows with a delete button have no clear button bound, so they skip both updates.
        if (hasDel) {
            return;
        }
        if (this.multiLine) {
            // e.g. 12 characters with a notelength of 200 shows "12/200".
            numView.setText(length + "/"
                    + getResources().getInteger(R.integer.notelength));
        } else {
            // The clear button appears only while there is text to clear.
            clearButton.setVisibility(isShow ? VISIBLE : GONE);
        }
    }
}
