/*
 * Acts as the splash screen that decides where the app starts. initViews reads the stored guide
 * version from seed2 and clears local data for empty or older versions, then creates and stores an
 * encrypted random seed1 if none exists. Each onResume rereads the saved account values and posts
 * message 1 with a one-second delay to an ActivityHandler, which calls back into
 * onActivityMessage. That callback opens the guide, the login screen or the main screen and then
 * finishes; onDestroy drops any message still pending.
 */
package com.telbevo.app.android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.View;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.handler.ActivityMessageListener;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.utils.StringUtils;

/**
 * 功能描述：欢迎页跳转
 *
 */
public class WelcomeActivity extends BaseActivity implements ActivityMessageListener {

	private ActivityHandler handler;
	private String accountName = "";
	private String accountPhone = "";
	private String lastVersion;

	private VoiceBiz configBiz;
	private TelbevoDao otpBiz;
	private TelbevoPasswordBiz passwordBiz;
	private LibraryDao userBiz;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initData() {
		skipLock = true;

		// The handler delivers its messages back to onActivityMessage through this listener.
		handler = new ActivityHandler(this);
		handler.setListener(this);

		configBiz = new VoiceBiz();
		otpBiz = new TelbevoDao();
		passwordBiz = new TelbevoPasswordBiz();
		userBiz = new LibraryDao();
	}

	@Override
	protected void initViews() {

		setTitle(Color.BLACK);

		lastVersion = AppPreferences.getInstance().getSeed2();
		// Empty version clears data and refreshes; "6" clears without refresh; other values below
		// 7, except -1, clear and refresh; e.g. "5" refreshes, while "7" or "-1" keep data. A
		// non-numeric value makes parseInt throw NumberFormatException.
		if (StringUtils.isEmpty(lastVersion)){
			DeviceUtil.clearAllDataAndRefresh(this);
		} else {
			int version = Integer.parseInt(lastVersion);
			if (version == 6) {
				DeviceUtil.clearAllData(this);
			} else if (version != -1 && version < 7) {
				DeviceUtil.clearAllDataAndRefresh(this);
			}
		}
		// 产生seed1用户的本地口令加密
		if (AppPreferences.getInstance().getSeed1().equals("")) {
			String random = PasswordGenerator.generateRandomString();
			String enByDes = TelbevoString.encryptMethod(random);
			AppPreferences.getInstance().setSeed1(enByDes);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 获取当前用户的用户信息
		accountName = AppPreferences.getInstance().getData4();
		accountPhone = AppPreferences.getInstance().getData5();

		// Reading the account values here rather than in initViews makes each resume use fresh
		// values before the delayed routing runs.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onActivityMessage(Activity activity, Message msg) {
		switch (msg.what) {
		case 1: {
			// Any stored version other than "7", including an empty one, sends the user to the
			// guide first; e.g. "6" opens GuideActivity.
			if (!((WelcomeActivity) activity).lastVersion.equals("7")) {
				startPage(GuideActivity.class);
			} else if (AppPreferences.getInstance().getBiologicalLogin().equals("biological_no_login")) {
				startPage(LoginActivity.class);
			} else {
				// MainActivity needs both account values and the stored user info to be non-empty;
				// otherwise the login screen is opened.
				if (!((WelcomeActivity) activity).accountPhone.equals("") && !((WelcomeActivity) activity).accountName.equals("") &&
						StringUtils.isNotEmpty(AppPreferences.getInstance().getUserInfo2())) {
					AppPreferences.getInstance().setFlag1(false);
					startPage(MainActivity.class);
				} else {
					startPage(LoginActivity.class);
				}
			}
			// Runs after every branch, so the splash never stays on the back stack.
			finish();
		}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops the delayed routing message so it cannot start a screen after this activity is
			// gone.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
