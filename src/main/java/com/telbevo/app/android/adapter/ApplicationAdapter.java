/*
 * Feeds a list view with one row per ApplicationBean, showing its name and a Glide-loaded logo,
 * with a divider under every row but the last. The list is given through setApps and read at bind
 * time, and with no list the adapter reports zero rows.
 */
package com.telbevo.app.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telbevo.app.android.R;
import com.telbevo.app.android.bean.ApplicationBean;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.util.List;

/**
 * 快速添加Application Adapter
 */

public class ApplicationAdapter extends BaseAdapter {
    // application数据
    private List<ApplicationBean> apps;
    /**
     * Shared by every getView call and reassigned each time, so it only refers to the row
     * currently being bound.
     */
    private ApplicationViewHolder holder;
    private Context context;

    public ApplicationAdapter(Context context) {
        this.context = context;
    }

    public void setApps(List<ApplicationBean> apps) {
        this.apps = apps;
    }


    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return apps != null ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once, while recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ApplicationViewHolder();
            convertView = View.inflate(this.context, R.layout.add_application_item, null);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_application_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_item_application_icon);
            convertView.setTag(holder);
        } else {
            holder = (ApplicationViewHolder) convertView.getTag();
        }

        // A null entry gets its view back without any data bound.
        if (apps == null || apps.get(position) == null)
            return convertView;

        ApplicationBean applicationBean = apps.get(position);
        // Concatenation with an empty string turns the name into text whatever its type.
        holder.nameView.setText("" + applicationBean.appname);
        // The logo shows a loading image until ready and an error image on failure. It is
        // center-cropped, then rounded by a RoundedCornerTransform given 5.
        Glide.with(context)
                .load(applicationBean.applogo)
                .centerCrop()
                .placeholder(R.mipmap.image_loading)
                .error(R.mipmap.image_error)
                .crossFade()
                .transform(new BitmapTransformation[]{new RoundedCornerTransform(this.context, 5)})
                .into(holder.iconView);

        // Both branches set visibility because recycled rows keep their previous state; with 3
        // apps only position 2 hides its divider.
        if(position == apps.size() -1)
        {
            holder.lineView.setVisibility(View.GONE);
        }
        else
        {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ApplicationViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View lineView;
    }
}
