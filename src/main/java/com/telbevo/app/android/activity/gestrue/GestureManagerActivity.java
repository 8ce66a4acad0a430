/*
 * Shows the gesture-lock settings screen: a switch that flips the session's gesture-enabled flag
 * and redraws itself, plus rows that open the change-gesture and lost-gesture screens. onResume
 * redraws the switch from the stored flag so it matches changes made on other screens.
 */
package com.telbevo.app.android.activity.gestrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.config.UserSession;

public class GestureManagerActivity extends BaseFragmentActivity {
	
	private ImageView gestureSwitch;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_gesture_manager;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		findViewById(R.id.title_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.setting_gesture);
		gestureSwitch = (ImageView) findViewById(R.id.lock_gesture_setting_switch);
		gestureSwitch.setOnClickListener(this);
		findViewById(R.id.lock_gesture_setting_change).setOnClickListener(this);
		findViewById(R.id.lock_gesture_setting_lost).setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout:
			finish();
			break;
		case R.id.lock_gesture_setting_switch:
		
			// The drawable and the stored flag change together, so after a tap the switch shows
			// the new flag value.
			if(UserSession.getInstance().isGestureEnabled()){
				gestureSwitch.setBackgroundResource(R.drawable.switch_off);
				UserSession.getInstance().setGestureEnabled(false);
			}else{
				gestureSwitch.setBackgroundResource(R.drawable.switch_on);
				UserSession.getInstance().setGestureEnabled(true);
			}
			break;
		case R.id.lock_gesture_setting_change:
			// Both rows open their screens without extras.
			openActivity(Gesture_AlterActivity.class);
			break;
		case R.id.lock_gesture_setting_lost:
			openActivity(FindGestureActivity.class);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(UserSession.getInstance().isGestureEnabled()){
			gestureSwitch.setBackgroundResource(R.drawable.switch_on);
		}else{
			gestureSwitch.setBackgroundResource(R.drawable.switch_off);
		}
		
	}

}
