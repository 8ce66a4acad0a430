/*
 * Runs the first-launch guide as a ViewPager of four pages with a row of indicator dots kept in
 * step with the current page. initViews builds the pages into pageViews, attaches the adapter,
 * then wires the dots, so the dot layout must already hold one ImageView child per guide image.
 * Swipes reach updateIndicator through onPageSelected, and dot taps go through onClick. The start
 * button on the last page stores guide version "7" and opens MainActivity or LoginActivity,
 * depending on the saved account values read in initData.
 */
package com.telbevo.app.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.BannerPagerAdapter;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 功能描述：引导页
 * 
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * ViewPager
	 */
	private ViewPager viewPager;
	/**
	 * ViewPager适配器
	 */
	private BannerPagerAdapter pagerAdapter;
	private InputStream guideStream;
	private Bitmap guideBitmap;
	/** 四个引导图片 */
    private static final int[] guideImages = new int[] { R.mipmap.w1, R.mipmap.w2,
            R.mipmap.w3, R.mipmap.w4,};
    /**
     * 引导页面集合
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * 小圆点布局
     */
    private LinearLayout indicatorLayout;
    /**
     * 小圆点
     */
    private ImageView[] indicators;
    /**
     * 当前小圆点的位置
     */
    private int currentIndex;
	private String account = "";
	private String token = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_guide;
	}

	@Override
	protected void initData() {
		skipLock = true;
		// Both values are read once here and compared with "" in enterMainOrLogin to choose where
		// the start button leads.
		token = AppPreferences.getInstance().getData4();
        account = AppPreferences.getInstance().getData5();
	}

	@Override
	protected void initViews() {
        setTitle(Color.BLACK);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 初始化页面
        pagerAdapter = new BannerPagerAdapter(pageViews);

        initGuidePages();
	}

	@Override
	protected void onViewClick(View v) {

	}

    protected void initGuidePages() {
        indicatorLayout = (LinearLayout) findViewById(R.id.ll);
        //设置图片填充ImageView
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        View view;

        // Indices 0 to 2 become bare full-size ImageViews and index 3 becomes the inflated last
        // page with the start button; with four images every index is covered, and an index above
        // 3 would add no page.
        for (int i=0; i<guideImages.length;i++){
            if (i<3) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(mParams);
                // Using the same resource as placeholder shows the image at once while Glide
                // applies the cross-fade and rounded corners.
                Glide.with(this).load(Integer.valueOf(guideImages[i])).crossFade().fitCenter().placeholder(guideImages[i])
                        .transform(new BitmapTransformation[]{new RoundedCornerTransform(this)})
                        .into(iv);
                pageViews.add(iv);
            }else if (i==3){
                view = LayoutInflater.from(this).inflate(R.layout.activity_navigation_one, null);
                pageViews.add(view);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_w4);
                Glide.with(this).load(Integer.valueOf(guideImages[i])).centerCrop().placeholder(guideImages[i]).crossFade()
                        .transform(new BitmapTransformation[]{new RoundedCornerTransform(this)})
                        .into(iv);
                // Only the last page has a button that leaves the guide.
                view.findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterMainOrLogin();
                    }
                });
            }
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        initIndicators();
    }

    /**
     * Takes the first guideImages.length children of indicatorLayout as dots and tags each with
     * its index for onClick; a disabled dot marks the current page, so only dot 0 starts disabled.
     */
    private void initIndicators(){
        indicators = new ImageView[guideImages.length];
        for (int i=0; i < guideImages.length; i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }
        currentIndex = 0;
        indicators[currentIndex].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step when the user swipes.
        updateIndicator(position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the dot index set in initIndicators.
        int position = (int)v.getTag();
        // Moving the pager fires onPageSelected, which already updates the dots; e.g. from page 0,
        // tapping dot 2 sets currentIndex to 2 there, so the next call sees an unchanged index and
        // returns.
        selectPage(position);
        updateIndicator(position);
    }

    /**
     * 设置当前页面的位置
     */
    private void selectPage(int position){
        // Out-of-range positions are ignored, leaving the pager where it is.
        if (position < 0 || position >= guideImages.length){
            return;
        }
        viewPager.setCurrentItem(position);
    }

    private void updateIndicator(int position) {
        // Does nothing for a position outside 0 to 3 or for the page already marked; otherwise the
        // new dot is disabled and the old one re-enabled.
        if (position < 0 ||
                position > guideImages.length -1 || currentIndex == position){
            return;
        }
        indicators[position].setEnabled(false);
        indicators[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    private void enterMainOrLogin() {
        // 记录当前引导版本
        AppPreferences.getInstance().setSeed2("7");
        // Both saved values must be non-empty to go straight to MainActivity; either branch
        // finishes the guide, so Back does not return to it.
        if (!account.equals("") && !token.equals("")) {// 此刻判断为自动登录
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Close errors are ignored so the rest of the teardown still runs.
		if (guideStream != null) {
			try {
				guideStream.close();
			} catch (IOException e) {
			}
		}
		if (guideBitmap != null && !guideBitmap.isRecycled()) {
			guideBitmap.recycle();
			guideBitmap = null;
			System.gc();
		}
		// 将页面移除任务栈
		ActivityStack.getInstance(this).remove(this);
	}

}
