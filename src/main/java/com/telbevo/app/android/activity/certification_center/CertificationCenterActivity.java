/*
 * Shows the user's verification records as three pager pages under a collapsing toolbar, with a
 * round progress bar for a status value. initData creates a StrengthHandler with this activity as
 * its callback. initViews sets up the toolbar, text views, tab buttons and pages, and then
 * requests the verify records from the server. VerifyCallback and VerifyErrorCallback receive that
 * response. The progress field reaches the bar only when handleMessage gets message 1, and
 * startProgress launches a ProgressThread for a status index.
 */
package com.telbevo.app.android.activity.certification_center;

import android.app.Activity;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.fragment.FailureFragment;
import com.telbevo.app.android.activity.fragment.HandledFragment;
import com.telbevo.app.android.activity.fragment.VerifyFragment;
import com.telbevo.app.android.adapter.PageFragmentAdapter;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.Userverify;
import com.telbevo.app.android.callback.MessageCallback;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.StrengthHandler;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.weight.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证中心界面
 */
public class CertificationCenterActivity extends BaseFragmentActivity implements MessageCallback {

    //tablayout相关内容
    private ViewPager viewPager;
    /**
     * Tabs one, two and three move the pager to pages 0, 1 and 2 in onViewClick.
     */
    RadioButton tabOne, tabTwo, tabThree;
    private TextView titleText;
    private TextView subtitleText;
    private RoundProgressBar progressBar;
    private ArrayList<Fragment> fragments;

    //码表对应的进度
    TextView statusText;
    Userverify userVerify;
    StrengthHandler presenter;
    /**
     * progress starts at 0 and is copied to progressBar only when handleMessage receives message
     * 1.
     */
    int progress = 0;


    @Override
    protected int getLayoutResId() {
        return R.layout.certification_center_activity;
    }

    @Override
    protected void initData() {
        // The handler passes its messages to handleMessage through the MessageCallback set on the
        // next line.
        presenter = new StrengthHandler(this);
        presenter.setCallback(this);
    }


    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.mytoolbar);
        a(toolbar);
        g().a(true);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.a(getResources().getString(R.string.certification_center_title));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.greyA2A2A2));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.grey848484));
        toolbar.setNavigationIcon(R.drawable.ic_back_icon);
        // BackClickListener is given this activity and is attached to the navigation icon set on
        // the line above.
        toolbar.a(new BackClickListener(this));

        titleText = (TextView) findViewById(2131624281);
        subtitleText = (TextView) findViewById(R.id.telbevo_info);
        statusText = (TextView) findViewById(R.id.status);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);

        tabOne = (RadioButton) findViewById(R.id.tab_one);
        tabTwo = (RadioButton) findViewById(R.id.tab_two);
        tabThree = (RadioButton) findViewById(R.id.tab_three);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);

        // The pages are built before the records request is queued, so they already exist when the
        // asynchronous response comes back.
        initViewPager();
        requestVerifyRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 初始化ViewPager及其页面
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Page order is fixed as VerifyFragment at 0, HandledFragment at 1 and FailureFragment at
        // 2, which matches tabs one to three.
        fragments = new ArrayList<Fragment>();
        VerifyFragment verifyFragment = new VerifyFragment();
        HandledFragment handledFragment = new HandledFragment();
        FailureFragment failureFragment = new FailureFragment();
        fragments.add(verifyFragment);
        fragments.add(handledFragment);
        fragments.add(failureFragment);

        final PageFragmentAdapter adapter = new PageFragmentAdapter(f(), fragments);
        viewPager.a(adapter);
        viewPager.a(new PageChangeListener(this));
        viewPager.a(adapter);
        // The pager opens on page 1, the handled fragment, rather than on page 0.
        viewPager.setCurrentItem(1);
        // An offscreen limit of 2 keeps all three pages alive, because from any page the other two
        // are at most two positions away.
        viewPager.setOffscreenPageLimit(2);
    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tab_one:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_two:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_three:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 获取用户安全码表
     */
    private void requestVerifyRecords() {
        // Only the token, the username and the secret are sent; the URL comes from the
        // application's API config, which needs a BaseApplication context.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("sceret", AppConfig.SECRET);
        ApiRequest append = new ApiRequest(((BaseApplication) this.getApplicationContext()).getApiConfig().getGetUser_Verify(), new VerifyCallback(this),
                new VerifyErrorCallback(this), params);
        append.configure(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(append);
    }

    @Override
    public void handleMessage(Activity activity, Message msg) {
        // Every message code other than 1 is ignored.
        switch (msg.what) {
            case 1:
                progressBar.setProgress(progress);
                break;
        }
    }

    /**
     * Each call starts a new ProgressThread for statusIndex, so repeated calls run several threads
     * side by side.
     */
    public void startProgress(int statusIndex) {
        ProgressThread progressThread = new ProgressThread(this, statusIndex);
        progressThread.start();
    }
}
