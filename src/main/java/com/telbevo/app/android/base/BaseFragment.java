/*
 * Base fragment that turns visibility hints into three callbacks and wires up a shared title bar.
 * setUserVisibleHint and onViewCreated share firstShow, so onFirstVisible fires once per instance,
 * then onVisible or onInvisible follow each later hint. onViewCreated finds the title views by id
 * and makes this fragment their click listener. Each setTitle method does nothing when its view is
 * absent from the layout.
 */
package com.telbevo.app.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.weight.ScrollViewPager;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{


	protected BaseActivity activity;
	/**
	 * True until onFirstVisible has run; whichever of setUserVisibleHint or onViewCreated first
	 * sees a visible hint clears it.
	 */
	private boolean firstShow = true;
	@Override
	public void setUserVisibleHint(boolean paramBoolean) {
		super.setUserVisibleHint(paramBoolean);
		if(paramBoolean){
			if (firstShow) {
				firstShow = false;
				onFirstVisible();
			} else {
				onVisible();
			}
		}else {
			// Called on each hide, including a false hint before the fragment was ever shown.
			onInvisible();
		}
	}

	private ScrollViewPager scrollViewPager;

	public void setScrollViewPager(ScrollViewPager scrollViewPager) {
		this.scrollViewPager = scrollViewPager;
	}
	public ScrollViewPager getScrollViewPager(){
		return scrollViewPager;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared first so each new view is looked up fresh and no view from an earlier layout is
		// kept; the null checks below therefore always pass.
		titleLeftView = titleCenterView = titleRightView = titleRightSecondView = null;
		if(titleLeftView == null){
			titleLeftView = (TextView) view.findViewById(R.id.activity_title_left);
			if(titleLeftView != null){
				titleLeftView.setOnClickListener(this);
			}
		}
		if(titleCenterView == null){
			titleCenterView = (TextView) view.findViewById(R.id.activity_title_center);
		}
		if(titleRightView == null){
			titleRightView = (TextView) view.findViewById(R.id.activity_title_right);
			if(titleRightView != null){
				titleRightView.setOnClickListener(this);
			}
		}
		if(titleRightSecondView == null){
			titleRightSecondView = (TextView) view.findViewById(R.id.activity_title_rightneiber);
			if(titleRightSecondView != null){
				titleRightSecondView.setOnClickListener(this);
			}
		}
		// A fragment shown before its view exists gets its first-visible setup here, before
		// initView reads what that setup makes.
		if (firstShow && getUserVisibleHint()) {
			firstShow = false;
			onFirstVisible();
		}
		// initView runs after the title lookups and the first-visible call, so subclasses
		// overriding it can rely on both.
		initView(view);
	}
	public void initView(View view) {

	}

	private TextView titleLeftView;
	private TextView titleCenterView;
	private TextView titleRightView;
	private TextView titleRightSecondView;



	private BaseFragment createFragment;

	public void setCreateFragment(BaseFragment createFragment) {
		this.createFragment = createFragment;
	}
	public BaseFragment getCreateFragment() {
		return createFragment;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		// The host must be a BaseActivity; any other Context makes this cast throw
		// ClassCastException.
		activity = (BaseActivity) context;
	}
	/**
	 * A value below 1 means none, and both below 1 hides the view: setTitleLeft(0, textId) shows
	 * text without an icon. setBounds is needed because setCompoundDrawables draws a drawable with
	 * the bounds it already has.
	 */
	public void setTitleLeft(int drawableRes, int textRes){
		if(titleLeftView != null){
			if(drawableRes < 1 && textRes < 1){
				titleLeftView.setVisibility(View.GONE);
			}else{
				titleLeftView.setVisibility(View.VISIBLE);
			}
			if(drawableRes > 1){
				Drawable dr = getResources().getDrawable(drawableRes);
				if(dr != null){
					dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				}
				titleLeftView.setCompoundDrawables(dr, null, null, null);
			}else {
				titleLeftView.setCompoundDrawables(null, null, null, null);
			}
			if(textRes < 1){
				titleLeftView.setText("");
			}else{
				titleLeftView.setText(textRes);
			}
		}
	}
	public void setTitleCenter(int textRes){
		if(titleCenterView != null){
			if(textRes < 1){
				titleCenterView.setVisibility(View.GONE);
				titleCenterView.setText("");
			}else{
				titleCenterView.setVisibility(View.VISIBLE);
				titleCenterView.setText(textRes);
			}		}
	}

	/**
	 * An empty or null title hides the view, like a textRes below 1 in the int overload.
	 */
	public void setTitleCenter(String title){
		if(titleCenterView != null){
			if(TextUtils.isEmpty(title)){
				titleCenterView.setVisibility(View.GONE);
				titleCenterView.setText("");
			}else{
				titleCenterView.setVisibility(View.VISIBLE);
				titleCenterView.setText(title);
			}
		}
	}
	/**
	 * Follows the same rules as setTitleLeft, and the icon also goes on the left side of the text.
	 */
	public void setTitleRightSecond(int drawableRes, int textRes){
		if(titleRightSecondView != null){
			if(drawableRes < 1 && textRes < 1){
				titleRightSecondView.setVisibility(View.GONE);
			}else{
				titleRightSecondView.setVisibility(View.VISIBLE);
			}
			if(drawableRes > 1){
				Drawable dr = getResources().getDrawable(drawableRes);
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				titleRightSecondView.setCompoundDrawables(dr, null, null, null);
			}else {
				titleRightSecondView.setCompoundDrawables(null, null, null, null);
			}
			if(textRes < 1){
				titleRightSecondView.setText("");
			}else{
				titleRightSecondView.setText(textRes);
			}
		}
	}

	/**
	 * isShown is false if this view or any ancestor is not visible, so a hidden title bar also
	 * gives false.
	 */
	public boolean isTitleRightShown() {
		return titleRightView.isShown();
	}

	public void setTitleRight(int drawableRes, int textRes){
		if(titleRightView != null){
			if(drawableRes < 1 && textRes < 1){
				titleRightView.setVisibility(View.GONE);
			}else{
				titleRightView.setVisibility(View.VISIBLE);
			}
			if(drawableRes > 1){
				Drawable dr = getResources().getDrawable(drawableRes);
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				titleRightView.setCompoundDrawables(dr, null, null, null);
			}else {
				titleRightView.setCompoundDrawables(null, null, null, null);
			}
			if(textRes < 1){
				titleRightView.setText("");
			}else{
				titleRightView.setText(textRes);
			}
		}
	}





	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives clicks from the left, right and second-right title views; this default ignores
	 * them, so subclasses override it.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 首次可见
	 */
	protected abstract void onFirstVisible();

	/**
	 * Runs each time the fragment becomes visible after the first time.
	 */
	protected abstract void onVisible();

	protected abstract void onInvisible();
}
