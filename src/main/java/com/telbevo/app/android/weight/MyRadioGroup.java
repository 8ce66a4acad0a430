package com.telbevo.app.android.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the radio buttons of its LibraryItems exclusive, wherever in the layout the items sit. The
 * checked id is the item's position.
 */
public class MyRadioGroup extends LinearLayout {

    public interface CheckListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private final List<LibraryItem> items = new ArrayList<>();
    private CheckListener checkListener;

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Makes the item one of the group's radio choices.
     */
    public void addRadioItem(MyRadioGroup group, LibraryItem item) {
        // Adds to the group passed in, not necessarily this one. The item need not be a child view
        // of the group. Adding an item twice lists it twice.
        group.items.add(item);
        item.radioGroup = group;
    }

    /**
     * Checks the item at this position and unchecks the others, without telling the listener.
     */
    public void setCheckWithoutNotif(int position) {
        check(position, false);
    }

    /**
     * LibraryItem calls this with notify true on a radio tap.
     */
    void check(int position, boolean notify) {
        for (LibraryItem item : items) {
            // Items are matched by position, so positions must be unique. An unknown position
            // unchecks every item.
            item.setChecked(item.getPosition() == position);
        }
        if (notify && checkListener != null) {
            // The listener gets the position even when no item matched it.
            checkListener.onCheckedChanged(this, position);
        }
    }
}
