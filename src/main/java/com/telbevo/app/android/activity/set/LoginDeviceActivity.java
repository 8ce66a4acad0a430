/*
 * Lists the devices logged in to the current account and logs them out through the server. The
 * LoginDeviceBean comes from the login_device intent extra that SaveSetActivity fills.
 * logoutDevice sends one device's token to the logout endpoint to take that device offline.
 * startServiceMonitor sends the same request without a token to log out this device.
 * onScreenUnlocked then tears down the local session.
 */
package com.telbevo.app.android.activity.set;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.LoginDeviceBean;
import com.telbevo.app.android.bean.LoginDeviceBean$DeviceEntity;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.RequestQueueManager;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginDeviceActivity  extends BaseFragmentActivity {
LoginDeviceBean loginDevice;
private DeviceListAdapter deviceAdapter;
DeviceListener deviceListener;
private TextView titleView;
private ListView deviceList;


public  LoginDeviceActivity(){
	// Created when the activity object is constructed, before any lifecycle callback runs.
	this.deviceListener = new DeviceListener(this, this);
}

@Override
protected int getLayoutResId() {
	return R.layout.activity_login_device;
}

@Override
protected void initData() {

	// Stays null if the activity is started without the login_device extra.
	loginDevice = (LoginDeviceBean) getIntent().getSerializableExtra("login_device");
}

@Override
protected void initViews() {
	findViewById(R.id.back).setOnClickListener(this);
	titleView = (TextView) findViewById(R.id.page_title);
	titleView.setText(R.string.home_list_device);
	deviceList = (ListView) findViewById(R.id.logon_device_list);
	deviceAdapter = new DeviceListAdapter(this);
	deviceList.setAdapter(deviceAdapter);

}
@Override
protected void onViewClick(View view) {
	switch (view.getId()) {
		case R.id.back:
			finish();
			break;

	}
}



/**
 * 登出列表中指定位置的设备
 * @param position
 */
private void logoutDevice(int position) {
	// Shows the loading indicator before the request is queued. Both listeners receive this
	// activity.
	showLoading();
	Map<String, String> params = new HashMap<String, String>();
	params.put("token", UserSession.getInstance().getToken());
	params.put("username", UserSession.getInstance().getUsername());
	params.put("sceret", AppConfig.SECRET);
	// position indexes the bean's device list, so it must fall within that list. The
	// offline_device value is that entry's device token.
	params.put("offline_device", ((LoginDeviceBean$DeviceEntity)loginDevice.getDevice()
			.get(position)).getDevice_token());
	ApiRequest logoutDeviceRequest = new ApiRequest(
			((BaseApplication) this.getApplicationContext()).getApiUrls()
					.getQuit_Logout(),
			new DeviceLogoutSuccessListener(this),
			new DeviceLogoutErrorListener(this), params);
	logoutDeviceRequest.setRequestFlags(true, true);
	RequestQueueManager.getInstance(this).getRequestQueue().add(logoutDeviceRequest);
}

/**
 * 退登当前设备
 */
final void startServiceMonitor() {
	// Uses the same endpoint as logoutDevice, but without offline_device.
	Map<String, String> params = new HashMap<String, String>();
	params.put("token", UserSession.getInstance().getToken());
	params.put("username", UserSession.getInstance().getUsername());
	params.put("sceret", AppConfig.SECRET);
	ApiRequest logoutRequest = new ApiRequest(
			((BaseApplication) this.getApplicationContext()).getApiUrls()
					.getQuit_Logout(), new LogoutSuccessListener(
			this), new LogoutErrorListener(this), params);
	logoutRequest.setRequestFlags(true, true);
	RequestQueueManager.getInstance(this).getRequestQueue().add(logoutRequest);
}
/**
 * 成功退登
 */
final void onScreenUnlocked() {

	// Local teardown after logout: stop the heartbeat service, cancel the notification with id 1,
	// stop the push service, and clear stored user data before returning to the login screen.
	stopService(new Intent(this, HeartBeatService.class));
	NotificationManager nm= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	nm.cancel(1);
	PushManager.getInstance().stopService(this);
	ActivityUtil.clearUserData(this);
	startActivity(new Intent(this, LoginActivity.class));
	finish();
	// These run after finish(), which only schedules the close, so they still execute within this
	// call.
	UserSession.getInstance().setLoggedIn(false);
	BaseApplication.onLogout();
}

}
