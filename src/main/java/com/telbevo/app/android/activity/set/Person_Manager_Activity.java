/*
 * Shows the personal management menu, titled with base_title. Its back button closes the screen,
 * and its alter_tel entry opens Alter_TelActivity, where the account phone number is changed.
 */
package com.telbevo.app.android.activity.set;

import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseFragmentActivity;

public class Person_Manager_Activity extends BaseFragmentActivity{

	private TextView titleView;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_person_manager;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

		findViewById(R.id.back).setOnClickListener(this);


		titleView = (TextView) findViewById(R.id.page_title);


		titleView.setText(R.string.base_title);


		findViewById(R.id.alter_tel).setOnClickListener(this);

	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.alter_tel:
				openActivity(Alter_TelActivity.class);
				break;
		}
	}
}
