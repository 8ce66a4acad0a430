/*
 * Backs a ListView with icon-and-name rows taken from MyListviewModel entries. Row views are
 * reused through a holder kept in each view's tag, and the divider under the last row is hidden.
 */
package com.telbevo.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.bean.MyListviewModel;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the caller's list object, so the caller's later changes appear after the ListView is
     * told to refresh.
     */
    private ArrayList<MyListviewModel> models;


    public MyListAdapter(Context context, ArrayList<MyListviewModel> models) {

        this.context = context;
        this.models = models;

    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyListViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse; otherwise the holder
        // comes back from the tag.
        if (convertView == null) {
            holder = new MyListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_listview, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);

        } else {
            holder = (MyListViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled view may have been the last row
        // before; with five models, only position 4 hides its divider.
        if (position == models.size() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);

        }
        holder.iconView.setImageResource(models.get(position).getLogo());
        holder.nameView.setText(models.get(position).getName());

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    private class MyListViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View lineView;

    }

}
