/*
 * Drives the change-gesture screen through an Alter_GestureLockView whose mode and callback are
 * set by three methods. startServiceMonitor puts the view in verify mode against savedGesture with
 * a GestureVerifyListener. onScreenUnlocked switches it to "regist" mode with a
 * GestureSetListener. onScreenLocked posts the session's gesture, token and username to the commit
 * endpoint. initViews also resumes a lockout countdown recorded in the session.
 */
package com.telbevo.app.android.activity.gestrue;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.data.ConfigStore;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.config.AppConfig;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.util.StringUtils;
import com.telbevo.app.android.weight.Alter_GestureLockView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class Gesture_AlterActivity extends BaseFragmentActivity {

	private RelativeLayout titleLayout;
	ConfigStore userInfo;
	Alter_GestureLockView gestureLockView;
	TextView hintText;
	TextView tipText;
	private TextView titleText;
	private String savedGesture;
	Gesture_AlterActivity activity;
	private String tag = "Gesture_AlterActivity";
	/**
	 * Starts at 1 and is overwritten from the session's remaining-times value while a lock is
	 * recorded.
	 */
	int remainingTimes = 1;
	int errorCount = 0;
	int lockDuration = 10000;
	GestureCountDown countDown;
	private String displayName;
	private Map<String, String> params;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_gesture_alter;
	}

	@Override
	protected void initData() {
		activity = this;
		userInfo = new ConfigStore();
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleText.setText(R.string.setting_gesture);
		titleLayout.setOnClickListener(this);
		hintText = (TextView) findViewById(R.id.gesture_hint_text);
		hintText.setText(R.string.alter_gesture_hint);
		tipText = (TextView) findViewById(R.id.gesture_tip_text);
		gestureLockView = (Alter_GestureLockView) findViewById(R.id.alter_gesture_lock_view);
		String username = new ConfigStore().getNickname(UserSession.getInstance().getUsername());
		// A nickname of "0" is treated like an empty one and replaced with the fixed display name.
		if (username.equals("0") || StringUtils.isEmpty(username)) {
			displayName = "xiaomao";
		} else {
			displayName = username;
		}
		// 处于锁定状态时，计算剩余锁定时间并继续倒计时
		if(UserSession.getInstance().getLockFlag().equals("isluck")){
			long currentTime = System.currentTimeMillis();
			// Time since the stored lock time, minus the stored duration, stays negative while the
			// lock still runs; e.g. locked 4000 ms ago with a 10000 ms duration gives 4000 − 10000
			// = −6000.
			Long nowTime = Long.valueOf(currentTime) - Long.parseLong(UserSession.getInstance().getLockTime());
			Long interTime = nowTime - Long.parseLong(UserSession.getInstance().getLockDuration());
			if(interTime < 0){
				remainingTimes = Integer.parseInt(UserSession.getInstance().getRemainingTimes());
				// The countdown restarts with the absolute value of that gap, e.g. −6000 becomes
				// 6000 ms.
				Integer leftTime = Integer.parseInt(new BigInteger(interTime + "").abs().toString());
				countDown = new GestureCountDown(this,leftTime, 1000);
				countDown.start();
			}else{
				// Once the lock has run out, only the remaining-times count is restored, and only
				// when the stored value is non-empty.
				if(StringUtils.isNotEmpty(UserSession.getInstance().getRemainingTimes()))
				remainingTimes = Integer.parseInt(UserSession.getInstance().getRemainingTimes());
			}
		}
		// Runs last so the view enters verify mode after the lock state is restored.
		startServiceMonitor();
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout:
			activity.finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	final void startServiceMonitor() {
		
		gestureLockView.init(savedGesture, activity);
		gestureLockView.setCallback(new GestureVerifyListener(this));
	}

	final void onScreenUnlocked() {
		gestureLockView.init("regist",activity);
		gestureLockView.setCallback(new GestureSetListener(this));
	}

	final void onScreenLocked() {
		params = new HashMap<String, String>();
		// The gesture sent is the one in the session at call time; mobile and code are sent as
		// empty strings on this path.
		params.put("gesture", UserSession.getInstance().getGesture());
		params.put("token",  UserSession.getInstance().getToken());
		params.put("username", UserSession.getInstance().getUsername());
		params.put("mobile", "");
		params.put("code", "");
		params.put("sceret", AppConfig.SECRET);
		ApiRequest request = new ApiRequest(((BaseApplication)getApplicationContext()).getApiUrls().getCommit_tel(), new CommitSuccessListener(this), new CommitErrorListener(this), params);
		request.setTimeout(20000);
		request.setSafeMode(true, true);
		RequestManager.getInstance(activity).getRequestQueue().add(request);
	}
}
