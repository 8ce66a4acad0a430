/*
 * Shows a confirmation screen after a phone number change, and its one button logs the user out.
 * The button sends an encrypted, signed logout request built from the stored token and username.
 * However that request ends (success, a non-zero flag, an unparsable body or a network error), the
 * same local logout runs. Local logout stops background services, clears stored data and the
 * session, and opens the login screen. The back key must be pressed twice within two seconds
 * before it acts.
 */
package com.telbevo.app.android.activity.my;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TelNumModifySuccessActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the last back press that showed the toast; it starts at 0, so the
	 * first press always shows it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Set in initViews, so it is null before then; the network listeners and logoutLocally call
	 * through it.
	 */
	private BaseActivity activity;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_tel_num_modify_success;
	}

	@Override
	protected void initData() {
		setCenterTitle(R.string.tel_change);
	}

	@Override
	protected void initViews() {
		activity = this;
		findViewById(R.id.btn_return_login).setOnClickListener(this);

	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.btn_return_login:
			requestLogout();
			break;

		default:
			break;
		}
	}

	private void requestLogout() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", AppPreferences.getInstance().getData4());
		requestParams.put("username", AppPreferences.getInstance().getData5());
		// The key name "sceret" is sent exactly as written here, alongside the token and username
		// read from preferences.
		requestParams.put("sceret", AppConstants.secretKey);
		BaseApplication ctx = (BaseApplication) activity.getApplicationContext();
		String url = ctx.getUrls().getQuit_Logout();
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object o, String s) {
				handleLogoutResponse((JSONObject) o, s);
			}

			public void handleLogoutResponse(JSONObject response, String mydecodekey) {
				RegistUserBean delrperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
				// Every branch ends in logoutLocally, so the server's flag does not change what
				// the user sees.
				if (null != delrperson) {
					if ("0".equals(delrperson.flag)) {
						logoutLocally();
					} else {
						logoutLocally();
					}
				} else {
					logoutLocally();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.hideLoading();
				logoutLocally();
			}
		};
		Map<String, String> param = requestParams;
		EncryptedSignedRequest request = new EncryptedSignedRequest(url, listener, errorListener, param);
		// Encryption is switched on for the parameters before the request is added to the shared
		// queue.
		request.encryptParams(true, true);
		RequestManager.getInstance(this).getRequestQueue().add(request);
	}

	private void logoutLocally() {
		activity.stopService(new Intent(this, HeartBeatService.class));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 1.
		nm.cancel(1);
		PushManager.getInstance().stopService(this);
		DeviceUtil.clearAllData(this);
		Intent itGotoMain = new Intent(this, LoginActivity.class);
		// The login screen is started first, then the logged-in flag and session data are cleared,
		// and finish() removes this screen.
		startActivity(itGotoMain);
		// 设置登出标识。
		AppPreferences.getInstance().setLoggedIn(false);
		BaseApplication.clearSessionData();
		finish();
	}

	/**
	 * 监听用户是否退出程序。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are always consumed here; any other key returns the superclass result.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press more than 2000 ms after the stored time shows the toast and resets
			// the time; a second press 1500 ms later takes the else branch.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				showToast(getResources().getString(R.string.please_again));
				lastBackPressTime = System.currentTimeMillis();
			} else {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(1);
				stopService(new Intent(this, HeartBeatService.class));
				BaseApplication.clearAllData();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
