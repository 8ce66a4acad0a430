/*
 * Shows a tab strip over a swipeable pager whose pages are supplied by OtpTabAdapter as child
 * fragments. It opens on the second page when AppPreferences.hasNodeal() is true, and on the first
 * page otherwise.
 */
package com.telbevo.app.android.activity.tab;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.OtpTabAdapter;
import com.telbevo.app.android.base.BaseFragment;
import com.telbevo.app.android.common.AppPreferences;

/**
 * 验证中心
 */
public class VerificationCenterFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OtpTabAdapter tabAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_center, null);
        initViews();
        return rootView;
    }

    public void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_verification);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // The pages are child fragments of this tab.
        tabAdapter = new OtpTabAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching within that
        // range does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        if(AppPreferences.getInstance().hasNodeal()){
            viewPager.setCurrentItem(1);
        } else{
            viewPager.setCurrentItem(0);
        }
        // This runs after the adapter and start page are set, so the tabs take their titles from
        // the adapter and select the page already shown.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode spreads the tabs across the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleCenter(R.string.verity_center);
    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
