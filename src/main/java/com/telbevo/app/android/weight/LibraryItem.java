package com.telbevo.app.android.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.DeviceUtil;

/**
 * One vault in a pick list: its icon and name, and a radio button that a MyRadioGroup keeps
 * exclusive. A tap on the row is reported to the LibraryItemListener with the row's position.
 */
public class LibraryItem extends LinearLayout implements View.OnClickListener {

    public enum LibraryClickItemtype {
        CLICK
    }

    public interface LibraryItemListener {
        void onItemClick(int position, boolean isChecked, LibraryClickItemtype itemtype);
    }

    private LibraryItemListener itemListener;
    private String name;
    private int iconRes;
    private int position;
    private TextView nameView;
    private RadioButton radioButton;
    /**
     * Set by MyRadioGroup.addRadioItem. It stays null for a row outside any group.
     */
    MyRadioGroup radioGroup;

    /**
     * @param type the row kind; 0, the only kind, is a radio row
     */
    public LibraryItem(Context context, int type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.library_item, this, true);
        nameView = (TextView) findViewById(R.id.library_item_name);
        radioButton = (RadioButton) findViewById(R.id.library_item_radio);
        radioButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setItemListener(LibraryItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Only stores the values. rebuildViews puts them on screen.
     */
    public void setNameAndIcon(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Shows the name and icon set before.
     */
    public void rebuildViews() {
        nameView.setText(name);
        // 0 or less leaves the name's drawable as it is.
        if (iconRes > 0) {
            DeviceUtil.setDrawableLeft(nameView, iconRes);
        }
    }

    /**
     * Called by MyRadioGroup. The row listener is not told.
     */
    void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        // A radio tap goes to the group, which checks this position and tells its own listener.
        // The row listener hears only taps on the row, and isChecked is the state before any
        // change from that tap.
        if (v == radioButton) {
            if (radioGroup != null) {
                // Every row in the group whose position equals this one gets checked.
                radioGroup.check(position, true);
            }
        } else if (itemListener != null) {
            itemListener.onItemClick(position, radioButton.isChecked(), LibraryClickItemtype.CLICK);
        }
    }
}
