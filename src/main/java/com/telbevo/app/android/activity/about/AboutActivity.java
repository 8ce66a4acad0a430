/*
 * Runs the about screen, which holds a website link, a contact screen, a version check and a
 * feedback form. checkVersion sends the platform type and the app version to the update endpoint.
 * commitAdvice sends the trimmed feedback text together with the user's token and name. Both
 * methods build an ApiRequest whose listeners are given this activity, then add it to the shared
 * request queue.
 */
package com.telbevo.app.android.activity.about;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.webview.WebviewActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.config.AppConfig;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.util.LogUtil;
import com.telbevo.app.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseFragmentActivity {
    private TextView titleText;
    private EditText feedbackInput;
    String versionName;
    String commitKind;
    String contactInfo;
    private String feedbackContent;
    Context context;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        // Kept for RequestManager.getInstance, which both requests use.
        context=this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.head_title);
        titleText.setText(R.string.set_about);
        findViewById(R.id.web).setOnClickListener(this);
        findViewById(R.id.version_check).setOnClickListener(this);
        findViewById(R.id.about_us_info_button).setOnClickListener(this);
        findViewById(R.id.feedback_submit_button).setOnClickListener(this);
        feedbackInput = (EditText) findViewById(R.id.feedback_input);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.web:
                //网站
                openActivity(WebviewActivity.class);
                break;
            case R.id.version_check:
                //检测更新
                checkVersion();//检查当前版本号
                break;
            case R.id.about_us_info_button:
                //联系我们
                openActivity(RelationActivity.class);
                break;
            case R.id.feedback_submit_button:
                //提交反馈的信息
                feedbackContent = feedbackInput.getText().toString().trim();
                // Text of only spaces trims to empty and shows the hint toast instead of sending a
                // request; commitAdvice reads the text from the feedbackContent field.
                if (StringUtils.isNotEmpty(feedbackContent)) {
                    commitAdvice();
                } else {
                    showShortToastRes(R.string.please_telbevo_hint);
                }
                break;
        }
    }

    private void checkVersion() {
        //检测更新
        LogUtil.debug("我在对比版本号","我在对比版本号");
        Map<String, String> commitParams = new HashMap<>();
        LogUtil.debug("111",BaseApplication.appVersion+"");
        commitParams.put("type", "android");
        // The version is turned into a string with "" + so that it fits the String-valued map.
        commitParams.put("version",""+BaseApplication.appVersion );
        ApiRequest versionRequest = new ApiRequest(((BaseApplication) getApplicationContext()).getUrlConfig().getUpdata_Version(),
                new UpdateResponseListener(this), new UpdateErrorListener(this), commitParams);
        RequestManager.getInstance(context).getRequestQueue().add(versionRequest);
    }
    private void commitAdvice() {
        //提交意见
        Map<String, String> commitParams = new HashMap<>();
        commitParams.put("token", UserSession.getInstance().getToken());
        commitParams.put("username", UserSession.getInstance().getUsername());
        // kind is fixed at "1" for every submission from this form.
        commitParams.put("kind", "1");
        commitParams.put("content",feedbackContent);
        commitParams.put("type", "android");
        commitParams.put("sceret", AppConfig.secret);
        ApiRequest commitRequest = new ApiRequest(((BaseApplication) getApplicationContext()).getUrlConfig()
                .getCommitadvices(), new CommitResponseListener(this), new CommitErrorListener(this), commitParams);
        // Only the feedback request calls setOptions; the version request leaves its options
        // unset.
        commitRequest.setOptions(true, true);
        RequestManager.getInstance(context).getRequestQueue().add(commitRequest);
    }

}
