/*
 * Shows one log entry, read from the Intent extra data: app name and logo, an action text, a
 * result icon chosen from the entry's code, the time, the location and the device name.
 * BaseActivity calls getLayoutId, initData and initViews, and initViews reads the entry that
 * initData stores, so it depends on initData having run first. The Intent extra from, compared
 * with HandledFragment or FailureFragment, decides whether the action and device name come from
 * the entry or are replaced by fixed strings.
 */
package com.telbevo.app.android.activity.verification_center;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.LogBean;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;

public class LogDetailActivity extends BaseActivity {
    private ImageView resultIcon,appLogo;
    private TextView actionText,deviceText,addressText,timeText,appName;
    private LogBean.LogsEntity log;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_log_detail;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back,0);
        setCenterTitle(R.string.verity_center);
        setBackClick();

        // If the extra is absent, getParcelableExtra returns null, and initViews would then fail
        // on its first call on log.
        log=(LogBean.LogsEntity)getIntent().getParcelableExtra("data");
    }

    @Override
    protected void initViews() {
        appLogo=(ImageView)findViewById(R.id.detail_applogo);
        appName=(TextView)findViewById(R.id.app_name);
        resultIcon=(ImageView)findViewById(R.id.detail_but);
        actionText=(TextView)findViewById(R.id.detail_action);
        deviceText=(TextView)findViewById(R.id.detail_device);
        addressText=(TextView)findViewById(R.id.detail_address);
        timeText=(TextView)findViewById(R.id.detail_time);
        appName.setText(log.getApp_name());
        // For any other from value, including none, the action text keeps whatever the layout
        // sets.
        if("HandledFragment".equals(getIntent().getStringExtra("from")))
            {
                actionText.setText(log.getAction());
            }
        else if("FailureFragment".equals(getIntent().getStringExtra("from")))
            {
                actionText.setText(getResources().getString(R.string.action_fail));
            }

        // Result icon depends on the verification result code
        switch(log.getCodec())
        {
            // Code 1 sets the view's image while the other cases set its background; default
            // catches every code not listed, so 5, for example, gets the error icon.
            case 1:
                resultIcon.setImageResource(R.mipmap.icon_right);
                break;
            case 2:
                resultIcon.setBackgroundResource(R.mipmap.icon_right);
                break;
            case 3:
                resultIcon.setBackgroundResource(R.mipmap.icon_error);
                break;
            case 4:
                resultIcon.setBackgroundResource(R.mipmap.icon_right);
                break;
            case 14:
                resultIcon.setBackgroundResource(R.mipmap.icon_invalid);
                break;
            default:
                resultIcon.setBackgroundResource(R.mipmap.icon_error);
                break;
        }

        // The logo is center-cropped with RoundedCornerTransform(this, 5), with a placeholder
        // while loading and an error image if loading fails; any exception thrown while building
        // the load is caught and ignored.
        try {
            Glide.with(this).load(log.getLogo()).centerCrop()
                    .placeholder(R.mipmap.image_loading)
                    .error(R.mipmap.image_error)
                    .transform(new BitmapTransformation[]{new RoundedCornerTransform(this, 5)}
                    ).crossFade().into(appLogo);
        }
        catch(Exception e)
        {}

        // Dashes become slashes and the text is cut to its first 16 characters, so YYYY-MM-DD
        // hh:mm:ss becomes YYYY/MM/DD hh:mm; a value shorter than 16 characters leaves the time
        // view unchanged.
        String log_time=log.getTime().replace("-","/");
        if(StringUtils.isNotEmpty(log_time)&&log_time.length()>=16)
            {
                log_time= log_time.substring(0,16);
                timeText.setText(log_time);
            }
        // An empty location, like an empty device name below, falls back to the get_fail string.
        if(StringUtils.isEmpty(log.getLocation()))
            {
                addressText.setText(getResources().getString(R.string.get_fail));
            }
        else
            {
                addressText.setText(log.getLocation());
            }
        if(StringUtils.isEmpty(log.getDname()))
            {
                deviceText.setText(getResources().getString(R.string.get_fail));
            }
        else
            {
                // A FailureFragment entry shows get_fail even when it has a device name, and any
                // other from value leaves the device view unset.
                if("HandledFragment".equals(getIntent().getStringExtra("from")))
                    {
                        deviceText.setText(log.getDname());
                    }
                else if("FailureFragment".equals(getIntent().getStringExtra("from")))
                    {
                        deviceText.setText(getResources().getString(R.string.get_fail));
                    }
            }

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId())
        {
        }
    }
}
