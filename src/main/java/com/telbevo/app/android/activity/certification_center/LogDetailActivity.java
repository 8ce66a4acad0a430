/*
 * Shows one security log entry that arrives in the launching Intent as a Parcelable under "data".
 * initData reads the entry, and initViews uses it to fill the app name, action, status icon, round
 * logo, time, location and device name. The "from" extra, either "HandledFragment" or
 * "FailureFragment", decides the action text and whether the real device name is shown. Clicking
 * the back layout closes the screen.
 */
package com.telbevo.app.android.activity.certification_center;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.LogBean;
import com.telbevo.app.android.util.CircleTransform;
import com.telbevo.app.android.util.StringUtils;

public class LogDetailActivity extends BaseFragmentActivity {

    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageView logoView;
    private TextView appNameText;
    private ImageView statusIcon;
    private TextView actionText;
    private TextView dnameText;
    private TextView locationText;
    private TextView timeText;


    @Override
    protected int getLayoutResId() {
        return R.layout.log_detail_activity;
    }

    /**
     * logBean must be non-null when initViews runs, because every field shown there is read from
     * it.
     */
    private LogBean.LogsEntity logBean;

    @Override
    protected void initData() {
        logBean = (LogBean.LogsEntity) getIntent().getParcelableExtra("data");
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(2131624103);
        backLayout = (RelativeLayout) findViewById(2131624101);
        logoView = (ImageView) findViewById(R.id.log_logo_iv);
        appNameText = (TextView) findViewById(R.id.log_app_name);
        statusIcon = (ImageView) findViewById(R.id.log_status_icon);
        actionText = (TextView) findViewById(R.id.log_action);
        dnameText = (TextView) findViewById(R.id.log_device_detail);
        locationText = (TextView) findViewById(R.id.log_address);
        timeText = (TextView) findViewById(R.id.log_time);

        backLayout.setOnClickListener(this);
        titleText.setText(R.string.securitylog);
        appNameText.setText(logBean.getApp_name());
        // A handled entry shows the action text that came with it; a failure entry shows a fixed
        // failure string instead; any other "from" value leaves the action text unset.
        if ("HandledFragment".equals(getIntent().getStringExtra("from"))) {
            actionText.setText(logBean.getAction());
        } else if ("FailureFragment".equals(getIntent().getStringExtra("from"))) {
            actionText.setText(getResources().getString(R.string.login_failure_string));
        }

        // Codec 1, 2 and 4 show the right icon, 3 and every unlisted value show the warning icon,
        // and 14 shows the small warning icon; case 1 sets the image, while all the other cases
        // set the background.
        switch (logBean.getCodec()) {
            case 1:
                statusIcon.setImageResource(R.drawable.sencuirtylog_right_icon);
                break;
            case 2:
                statusIcon.setBackgroundResource(R.drawable.sencuirtylog_right_icon);
                break;
            case 3:
                statusIcon.setBackgroundResource(R.drawable.sencuirtylog_warning_icon);
                break;
            case 4:
                statusIcon.setBackgroundResource(R.drawable.sencuirtylog_right_icon);
                break;
            case 14:
                statusIcon.setBackgroundResource(R.drawable.smallwarning);
                break;
            default:
                statusIcon.setBackgroundResource(R.drawable.sencuirtylog_warning_icon);
                break;
        }


        // Any exception thrown while setting up the logo load is caught and dropped, which leaves
        // the logo view as it was.
        try {
            Glide.with(this).load(logBean.getLogo())
                    .a().a(2130837808)
                    .b(2130837805)
                    .a(new com.bumptech.glide.load.resource.bitmap.d[]{new CircleTransform(this, 5)})
                    .c().into(logoView);
        } catch (Exception e) {

        }

        // Dashes become slashes and only the first 16 characters are kept, so a value shaped
        // YYYY-MM-DD HH:MM:SS is shown as YYYY/MM/DD HH:MM; a value shorter than 16 characters
        // leaves timeText unset.
        String time = logBean.getTime().replace("-", "/");
        if (StringUtils.isNotEmpty(time)) {
            if (time.length() >= 16) {
                String cutTime = time.substring(0, 16);
                timeText.setText(cutTime);
            }
        }
        // An empty location falls back to the default location string.
        if (StringUtils.isEmpty(logBean.getLocation())) {
            locationText.setText(getResources().getString(R.string.log_location_default));
        } else {
            locationText.setText(logBean.getLocation());
        }

        // An empty device name also shows the default location string; a non-empty name is shown
        // only for handled entries, failure entries show the default, and any other "from" value
        // leaves the text unset.
        if (StringUtils.isEmpty(logBean.getDname())) {
            dnameText.setText(getResources().getString(R.string.log_location_default));
        } else {
            if ("HandledFragment".equals(getIntent().getStringExtra("from"))) {
                dnameText.setText(logBean.getDname());
            } else if ("FailureFragment".equals(getIntent().getStringExtra("from"))) {
                dnameText.setText(getResources().getString(R.string.log_location_default));
            }
        }

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // This id is the one bound to backLayout in initViews, so tapping the back layout
            // closes the screen.
            case 2131624101:
                finish();
                break;
        }
    }
}
