// Stand-in for the com.custom.vg.list view library: told when an item of a CustomListView is
// tapped.
package com.custom.vg.list;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
