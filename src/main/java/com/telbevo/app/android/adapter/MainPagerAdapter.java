/*
 * Supplies the main screen's ViewPager with fragments from a caller-owned list, one page per
 * fragment in list order.
 */
package com.telbevo.app.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbevo.app.android.base.BaseFragment;

import java.util.List;

/**
 * 主界面ViewPager使用的adapter
 */

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm,List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance; FragmentPagerAdapter keeps fragments it has created in
        // the FragmentManager and only asks for ones it lacks.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
