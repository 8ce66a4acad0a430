/*
 * Feeds three fragments to a ViewPager: handled, undealt and failure logs. Each page title comes
 * from the string resource at the same index as its fragment.
 */
package com.telbevo.app.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.verification_center.FailureLogFragment;
import com.telbevo.app.android.activity.verification_center.HandledLogFragment;
import com.telbevo.app.android.activity.verification_center.UndealtFragment;

public class OtpTabAdapter extends FragmentPagerAdapter {

	/**
	 * The order must match the cases in getItem, and the array length sets the page count.
	 */
	private int[] titles = { R.string.handled, R.string.nodeal, R.string.feature };
	private Context context;

	public OtpTabAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 2 return null; getCount keeps the pager within that range.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new HandledLogFragment();
			break;
		case 1:
			fragment = new UndealtFragment();
			break;
		case 2:
			fragment = new FailureLogFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Resolves the title from resources on every call, so it follows the current locale.
		return context.getResources().getText(titles[position]);
	}
}
