/*
 * Shows the About menu and opens a separate screen for feedback, service terms, contact details or
 * version information. The change-URL row switches the app between test and online servers. When
 * the user confirms the dialog, it clears stored data with DeviceUtil.clearAllData, sets
 * BaseApplication.urls to null and flips the test flag in AppPreferences. It then opens
 * LoginActivity and finishes this screen.
 */
package com.telbevo.app.android.activity.my.about;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;

/**
 * 关于APP
 */
public class AboutActivity extends BaseActivity {

    public RelativeLayout feedbackLayout;
    public RelativeLayout termsLayout;
    public RelativeLayout contactLayout;
    public RelativeLayout versionLayout;
    public RelativeLayout changeUrlLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        // The title bar is set up here, in initData, before initViews wires the click handlers.
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.about_yangcong);
    }

    @Override
    protected void initViews() {
        // Every row reports taps to this activity, and onViewClick picks the action by view id.
        setBackClick();
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        termsLayout = (RelativeLayout) findViewById(R.id.rl_terms_server);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact_way);
        versionLayout = (RelativeLayout) findViewById(R.id.rl_version_info);
        changeUrlLayout = (RelativeLayout) findViewById(R.id.rl_change_url);
        feedbackLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        changeUrlLayout.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.rl_feedback:
                //意见反馈
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_terms_server:
                //服务条款
                startActivity(new Intent(this, ServiceTermsActivity.class));
                break;
            case R.id.rl_contact_way:
                //联系方式
                startActivity(new Intent(this, ContactWayActivity.class));
                break;
            case R.id.rl_version_info:
                //版本说明
                startActivity(new Intent(this, VersionInfoActivity.class));
                break;
            case R.id.rl_change_url:
                //switch url
                String content;
                // The dialog message comes from the current test flag: url_test while in test
                // mode, url_online otherwise.
                if (AppPreferences.getInstance().isTest()) {
                    content = getResources().getString(R.string.url_test);
                } else {
                    content = getResources().getString(R.string.url_online);
                }
                DialogHelper.showColorDialog(this, getResources().getString(R.string.url_tip), content,true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Stored data is cleared and the static urls field is set to null before
                        // the flag flips, so no state from the old mode carries over. The login
                        // screen is then started and this one finished, so the user signs in
                        // again.
                        DeviceUtil.clearAllData(AboutActivity.this);
                        BaseApplication.urls = null;
                        // 切换 测试/线上地址
                        if (AppPreferences.getInstance().isTest()) {
                            AppPreferences.getInstance().setTest(false);
                        } else {
                            AppPreferences.getInstance().setTest(true);
                        }
                        startPage(LoginActivity.class);
                        finish();
                    }
                    @Override
                    public void onCancel() {

                    }
                });

                break;
        }
    }

}
