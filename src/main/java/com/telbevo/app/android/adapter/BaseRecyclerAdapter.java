/*
 * No-op adapter base: creation returns null, binding does nothing and the count is zero;
 * subclasses override these, and closeOpenItems is an empty hook they may extend.
 */
package com.telbevo.app.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class BaseRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(T itemHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void closeOpenItems() {

    }
}
