/*
 * Shows log entries in a RecyclerView, one row per entry with a status icon, app name, time,
 * location and a logo loaded by Glide. onCreateViewHolder inflates a row and caches its views in
 * LogViewHolder. onBindViewHolder fills the row from the entry at that position and wires a tap
 * that opens LogDetailActivity with the entry and the stored source tag. The adapter reads the
 * list it was given directly, so the count and the bound rows follow that list's contents at the
 * time of each call.
 */
package com.telbevo.app.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.verification_center.LogDetailActivity;
import com.telbevo.app.android.bean.LogBean;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.util.List;

/**
 * description: Log List Adapter<br>
 */
public class LogListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list object itself, not a copy; getItemCount calls size() on it, so it must be
     * non-null before the RecyclerView asks for rows.
     */
    private List<LogBean.LogsEntity> logs;
    /**
     * Passed unchanged to LogDetailActivity as the "from" extra on every row tap.
     */
    private String sourceFrom;

    /**
     * Every holder is cast to LogViewHolder, which holds because onCreateViewHolder creates only
     * that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        bindLogViewHolder((LogViewHolder) itemHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createLogViewHolder(viewGroup, i);
    }

    /**
     * Only swaps the list reference and sends no change notification, so rows already on screen
     * keep their content until the adapter is told to refresh.
     */
    public void setLogs(List data) {
        this.logs = data;
    }

    public LogListAdapter(Context context, List logs, String from) {
        super();
        this.context = context;
        this.logs = logs;
        this.sourceFrom = from;
    }


    public LogViewHolder createLogViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_list, parent, false);
        return new LogViewHolder(view);
    }

    public void bindLogViewHolder(LogViewHolder viewHolder, final int position) {
        // Maps the codec value to an icon: 1, 2 and 4 show icon_right, 14 shows icon_invalid, and
        // 3 or any other value shows icon_error; for example codec 7 falls to the default branch
        // and shows the error icon.
        switch (logs.get(position).getCodec()) {
            case 1:
                viewHolder.codecIcon.setImageResource(R.mipmap.icon_right);
                break;
            case 2:
                viewHolder.codecIcon.setImageResource(R.mipmap.icon_right);
                break;
            case 3:
                viewHolder.codecIcon.setImageResource(R.mipmap.icon_error);
                break;
            case 4:
                viewHolder.codecIcon.setImageResource(R.mipmap.icon_right);
                break;
            case 14:
                viewHolder.codecIcon.setImageResource(R.mipmap.icon_invalid);
                break;
            default:
                viewHolder.codecIcon.setImageResource(R.mipmap.icon_error);
                break;
        }
        viewHolder.appNameView.setText(logs.get(position).getApp_name());
        viewHolder.timeView.setText(logs.get(position).getTime());
        Logger.debug("Sam","location------->"+logs.get(position).getLocation());
        // An empty location is replaced with the get_fail string, so a recycled row never keeps
        // the previous entry's location text.
        if (StringUtils.isEmpty(logs.get(position).getLocation())) {
            viewHolder.locationView.setText(context.getResources().getString(R.string.get_fail));
        } else {
            viewHolder.locationView.setText(logs.get(position).getLocation());
        }
        // Loads the logo into the row, center-cropped and rounded by RoundedCornerTransform with a
        // value of 5, with a placeholder image while loading and a fallback image on failure.
        Glide.with(context)
                .load(logs.get(position).getLogo())
                .centerCrop()
                .placeholder(R.mipmap.image_loading)      //加载中的图片
                .error(R.mipmap.image_error)        //加载失败的图片
                .crossFade()
                .transform(new RoundedCornerTransform(context, 5))
                .into(viewHolder.logoView);

        // A new listener is set on each bind, replacing the one from the holder's earlier
        // position; it uses the position passed to this bind.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, LogDetailActivity.class);
                // The entry is cast to Parcelable for the extra, so LogsEntity must implement
                // Parcelable or the tap throws ClassCastException.
                intent.putExtra("data", (Parcelable) logs.get(position));
                intent.putExtra("from", sourceFrom);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Finds each row view once at creation so that binding only sets content.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView appNameView;
        public TextView timeView;
        public TextView locationView;
        public ImageView logoView;
        public ImageView codecIcon;
        public RelativeLayout itemLayout;

        public LogViewHolder(View view) {
            super(view);
            appNameView = (TextView) view.findViewById(R.id.log_appname);
            timeView = (TextView) view.findViewById(R.id.log_time);
            locationView= (TextView) view.findViewById(R.id.tv_location);
            logoView = (ImageView) view.findViewById(R.id.item_logo);
            codecIcon = (ImageView) view.findViewById(R.id.imageView4);
            itemLayout = (RelativeLayout) view.findViewById(R.id.certification_item_layout);
        }
    }
}
