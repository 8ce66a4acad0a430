/*
 * Pages a ViewPager through a fixed list of views, one page per view in list order.
 */
package com.telbevo.app.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<View> views;

    public BannerPagerAdapter(List<View> advPics) {
        this.views = advPics;
    }

    @Override
    public int getCount() {
        return views != null ? views.size(): 0;
    }

    /**
     * The page view itself is returned as the key, so isViewFromObject matches it by identity and
     * destroyItem removes that same view.
     */
    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager)view).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager)view).removeView(views.get(position));
    }
}
