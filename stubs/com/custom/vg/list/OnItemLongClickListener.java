// Stand-in for the com.custom.vg.list view library: told when an item of a CustomListView is long
// pressed; returns true when it consumed the press.
package com.custom.vg.list;

import android.view.View;

public interface OnItemLongClickListener {

    boolean onItemLongClick(View view, int position);
}
