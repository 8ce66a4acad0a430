/*
 * Displays the installed app's version in a titled screen with a back button; initViews asks
 * DeviceUtil for the version text and writes it into the version TextView once, when the views are
 * created.
 */
package com.telbevo.app.android.activity.my.about;

import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.utils.DeviceUtil;

public class VersionInfoActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version_info;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.version_info);
        setBackClick();
    }

    @Override
    protected void initViews() {
        versionText= (TextView) findViewById(R.id.tv_version_num);
        versionText.setText(DeviceUtil.getAppVersion(this));
    }

    @Override
    protected void onViewClick(View v) {

    }
}
