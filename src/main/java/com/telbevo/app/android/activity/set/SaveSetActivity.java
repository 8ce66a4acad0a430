/*
 * Shows the security settings menu and fetches the account's logged-in devices on each resume.
 * loadDevices posts the session token and username to the devices endpoint, and the result goes to
 * DevicesSuccessListener or DevicesErrorListener. The known-devices entry passes selectedDevice to
 * LoginDeviceActivity as the login_device extra. The trusted-network entry opens
 * Trust_Wifi_Activity.
 */
package com.telbevo.app.android.activity.set;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.LoginDeviceBean;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.util.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

public class SaveSetActivity extends BaseFragmentActivity {

	TextView deviceCountView;
	/**
	 * Passed to LoginDeviceActivity as the login_device extra. While it is null, a known-devices
	 * tap does nothing.
	 */
	LoginDeviceBean selectedDevice;
	private TextView titleView;


	/**
	 * 获取登录设备列表
	 */
	private void loadDevices() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UserSession.getInstance().getToken());
		params.put("username", UserSession.getInstance().getUsername());
		params.put("sceret", AppConfig.SECRET);
		ApiRequest deviceRequest = new ApiRequest(
				((BaseApplication) this.getApplicationContext()).getApiUrls()
						.getDevices(), new DevicesSuccessListener(
				this), new DevicesErrorListener(this), params);
		deviceRequest.setRequestFlags(true, true);
		RequestManager.getInstance(this).getRequestQueue().add(deviceRequest);
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_safe_set;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.page_title);
		titleView.setText(R.string.info_config);
		deviceCountView = (TextView) findViewById(R.id.device);
		findViewById(R.id.known_equip).setOnClickListener(this);
		findViewById(R.id.trust_network).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the device data after devices are logged out in
		// LoginDeviceActivity.
		loadDevices();
	}
	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.known_equip:{
				// Nothing opens when the network is unavailable or no device data has been stored
				// yet.
				if (NetWorkUtil.isNetworkAvailable(this)) {
					if (selectedDevice != null) {
						Intent intent = new Intent();
						intent.putExtra("login_device",
								selectedDevice);
						intent.setClass(this,
								LoginDeviceActivity.class);
						startActivity(intent);
					}
				}
				break;
			}
			case R.id.trust_network:{
				openActivity(Trust_Wifi_Activity.class);
				break;
			}
		}
	}

}
