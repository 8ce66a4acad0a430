/*
 * Contract for measuring and positioning a pinned list header view.
 */
package com.telbevo.app.android.weight;

import android.view.View;

public interface PinnedHeaderAdapter {

    void positionItem(View header, int position, int alpha);
    
    int measureItem(int width);
    
}
