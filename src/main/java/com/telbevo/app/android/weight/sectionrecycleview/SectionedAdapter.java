package com.telbevo.app.android.weight.sectionrecycleview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into sections; adjacent rows with the same header id share one
 * header, which HeaderDecoration draws above the section's first row and keeps at the top while
 * the section scrolls.
 */
public interface SectionedAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * The section of the row at this position; rows of one section must be adjacent.
     */
    long getHeaderId(int position);

    /**
     * Called once per header id; HeaderDecoration caches the holder until invalidateHeaders.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * The position can be any row of the section, not only its first.
     */
    void onBindHeaderViewHolder(VH holder, int position);

    /**
     * The decoration skips positions at or above this count.
     */
    int getItemCount();
}
