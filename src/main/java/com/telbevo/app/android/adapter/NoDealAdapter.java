/*
 * Lists pending verification push messages in a RecyclerView and opens BoundActivity for the one
 * tapped. Each row shows the app name, a formatted time, a fixed location-failure text and the app
 * logo with rounded corners. A tap cancels notification 1 and packs the message, plus texts chosen
 * by its authtype, into a Bundle. It then sets the notification preference and starts the
 * activity. The message list is held by reference and replaced through setMessages.
 */
package com.telbevo.app.android.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.auth.BoundActivity;
import com.telbevo.app.android.bean.PushBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.io.Serializable;
import java.util.List;

public class NoDealAdapter extends RecyclerView.Adapter {


    private List<PushBean.MsgsEntity> messages;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoDealView((NoDealViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoDealViewHolder(parent, viewType);
    }

    /**
     * msgs is kept as given, not copied.
     */
    public NoDealAdapter(Context mcontext, List<PushBean.MsgsEntity> msgs) {
        this.context = mcontext;
        this.messages = msgs;
    }

    public NoDealViewHolder createNoDealViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attach set to false gives the row the parent's layout params
        // without adding it yet.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nodeal_list, parent, false);
        return new NoDealViewHolder(convertView);

    }

    public void bindNoDealView(NoDealViewHolder holder, final int position) {

        holder.appNameView.setText(messages.get(position).getAppname());

        // timestamp is in seconds
        Double dtime = Double.parseDouble(messages.get(position).getTimestamp()) * 1000;
        // longValue drops any fraction; e.g. a timestamp of "12.3456" becomes 12345.6 and then
        // 12345 ms. A non-numeric timestamp makes parseDouble throw NumberFormatException during
        // binding.
        long ltime = new Double(dtime).longValue();

        holder.timeView.setText("" + DeviceUtil.formatTime(ltime));


        // Every row shows the get_fail text; no location value is read from the message.
        holder.locationView.setText(context.getString(R.string.get_fail));
        Glide.with(context).load(messages.get(position).getApplogo()).centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_error).crossFade().transform(new RoundedCornerTransform(context, 5)).into(holder.logoView);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All values are read by position when the tap happens, so they come from whatever
                // list messages points to at that moment.
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
                Log.e("1111",messages.get(position).getAuthtype());
                i.setClass(context, BoundActivity.class);
                bundle.putString("from", "verication_center");
                bundle.putSerializable("pushbean", (Serializable) messages.get(position));
                // authtype 1 to 4 picks the event, title and button text from the matching string
                // resources, and any other number falls back to the same texts as 1. A non-numeric
                // authtype throws NumberFormatException before the activity starts.
                switch (Integer.parseInt(messages.get(position).getAuthtype())) {
                    case 1:
                        bundle.putString("event", context.getString(R.string.authoriza));
                        bundle.putString("title", context.getString(R.string.one_comfrim));
                        bundle.putString("button_text", context.getString(R.string.event_login));
                        break;
                    case 2:
                        bundle.putString("event", context.getString(R.string.gesture_check));
                        bundle.putString("title", context.getString(R.string.gesture_check));
                        bundle.putString("button_text", context.getString(R.string.go_verification));
                        break;
                    case 3:
                        bundle.putString("event", context.getString(R.string.set_face_verify));
                        bundle.putString("title", context.getString(R.string.set_face_verify));
                        bundle.putString("button_text", context.getString(R.string.go_verification));
                        break;
                    case 4:
                        bundle.putString("event", context.getString(R.string.set_voice_verify));
                        bundle.putString("title", context.getString(R.string.set_voice_verify));
                        bundle.putString("button_text", context.getString(R.string.go_verification));
                        break;
                    default:
                        bundle.putString("event", context.getString(R.string.authoriza));
                        bundle.putString("title", context.getString(R.string.one_comfrim));
                        bundle.putString("button_text", context.getString(R.string.event_login));
                        break;

                }

                // With CLEAR_TOP, if BoundActivity is already in the task, the activities above it
                // are finished instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtras(bundle);
                // The preference is written before the activity starts, so it is already set when
                // BoundActivity runs.
                AppPreferences.getInstance().setNotification("Nonotification");
                context.startActivity(i);

            }
        });


    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setMessages(List data) {
        this.messages = data;
    }

    /**
     * Holds the views of one item_nodeal_list row; itemLayout is the tap target for the whole row.
     */
    public class NoDealViewHolder extends RecyclerView.ViewHolder {
        public TextView appNameView;
        public TextView timeView;
        public ImageView logoView;
        public RelativeLayout itemLayout;
        public TextView locationView;


        public NoDealViewHolder(View view) {
            super(view);
            appNameView = (TextView) view.findViewById(R.id.nodeal_log_appname);
            timeView = (TextView) view.findViewById(R.id.nodeal_time);
            locationView = (TextView) view.findViewById(R.id.tv_location);
            logoView = (ImageView) view.findViewById(R.id.item_logo);
            itemLayout = (RelativeLayout) view.findViewById(R.id.certification_item_layout);
        }
    }
}
