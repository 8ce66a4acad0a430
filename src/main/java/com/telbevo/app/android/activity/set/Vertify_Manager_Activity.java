/*
 * Settings screen for three verification switches: fingerprint, gesture and password. Their shown
 * state comes from UserSession and two state checkers. initData decides fingerprint availability
 * from whether FingerprintHelper returns a session, and onResume repaints each switch image. A
 * switch click either opens a dialog, when its checker reports state 0, or picks a mode code into
 * selectedMode and sends it through updateSwitch. Response and error listeners are built with this
 * activity. Below Android M without a helper session, the fingerprint click instead asks the Spass
 * SDK to register a finger, guarded by the identifying and registering flags.
 */
package com.telbevo.app.android.activity.set;

import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gestrue.GestureManagerActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.base.FingerprintSession;
import com.telbevo.app.android.config.AppConfig;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.dao.BiometricRiskChecker;
import com.telbevo.app.android.dao.ConfigStore;
import com.telbevo.app.android.dao.FingerprintRiskChecker;
import com.telbevo.app.android.fingerprint.FingerprintHelper;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class Vertify_Manager_Activity extends BaseFragmentActivity {
	private TextView titleView;
	private ConfigStore configStore;
	BiometricRiskChecker gestureStore;
	FingerprintRiskChecker passwordStore;

	/**
	 * Both this flag and fingerprintSupported are set together, from the same null check in
	 * initData.
	 */
	private boolean fingerprintAvailable;
	private boolean fingerprintSupported;
	private RelativeLayout fingerprintLayout;

	SpassFingerprint fingerprint;

	private FingerprintSession fingerprintHelper;

	private int selectedMode;

	ImageView fingerprintSwitch;
	ImageView gestureSwitch;
	ImageView passwordSwitch;
	String username;

	/**
	 * These flags keep a Spass registration from starting while another registration or
	 * identification is in progress; this class only sets registering to true.
	 */
	boolean identifying = false;
	boolean registering = false;
	boolean initialized = false;

	/**
	 * The listeners are created once at construction and hold this activity.
	 */
	private SpassFingerprint.IdentifyListener identifyListener = new IdentifyCallback(this);

	private SpassFingerprint.RegisterListener registerListener = new RegisterCallback(this);

	Response.ErrorListener errorListener = new VolleyErrorCallback(this);

	Dialog dialog;

	/**
	 * Maps Spass status codes to their constant names, and any code not listed falls to the failed
	 * name. For example, 12 gives "STATUS_QUALITY_FAILED", while 5 gives
	 * "STATUS_AUTHENTIFICATION_FAILED".
	 */
	static String fingerprintStatusMessage(int status) {
		String message;
		switch (status) {
			case 0:
				message = "STATUS_AUTHENTIFICATION_SUCCESS";
				break;
			case 100:
				message = "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
				break;
			case 4:
				message = "STATUS_TIMEOUT";
				break;
			case 7:
				message = "STATUS_SENSOR_ERROR";
				break;
			case 8:
				message = "STATUS_USER_CANCELLED";
				break;
			case 13:
				message = "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
				break;
			case 12:
				message = "STATUS_QUALITY_FAILED";
				break;
			default:
				message = "STATUS_AUTHENTIFICATION_FAILED";
				break;
		}

		return message;
	}

	/**
	 * Index 3 comes from the gesture switch and index 4 from the password switch. Any other index
	 * leaves the title and content as the layout sets them. The guard stops a second dialog from
	 * stacking and avoids showing one on a finishing activity.
	 */
	private void showFingerprintDialog(int index) {
		// 判断dialog是否已经显示，isFinishing判断当前activity是否已结束
		if (!isFinishing() && (dialog == null || !dialog.isShowing())) {
			View mView = LayoutInflater.from(this).inflate(
					2130968754, null);
			dialog = new Dialog(this, 2131427528);
			TextView title = (TextView) mView
					.findViewById(R.id.tv_dialog_update_title);
			TextView content = (TextView) mView
					.findViewById(R.id.tv_dialog_update_content);

			switch (index) {
				case 3:
					title.setText(getResources().getString(
							2131165688));
					content.setText(2131165585);
					break;
				case 4:
					title.setText(getResources().getString(
							2131165695));
					content.setText(2131165597);
					break;
				default:
					break;
			}

			// Not cancelable, so the back key cannot close it; leaving goes through the close icon
			// or the confirm button, whose listener also receives the index.
			dialog.setCancelable(false);
			dialog.setContentView(mView);
			mView.findViewById(R.id.iv_dialog_update_close).setOnClickListener(
					new DialogCancelClickListener(this));
			Button confirm = (Button) mView
					.findViewById(R.id.btn_dialog_update_confirm);
			confirm.setText(2131165322);
			confirm.setOnClickListener(new DialogConfirmClickListener(this,
					index));

			dialog.show();

		}
	}

	/**
	 * The server receives "2" for mode "5", but the response listener gets the original value.
	 * This lets it tell a fingerprint turn-on, which is sent as "2", apart from a real "2". For
	 * example, when the fingerprint switch is off, the code is "5", the request carries switch
	 * "2", and the listener sees "5". The loading indicator cannot be cancelled, and the request
	 * times out after 5000 ms.
	 */
	public void updateSwitch(String Switch) {
		showLoadingNotCancelable();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", UserSession.getInstance().getToken());
		map.put("username", UserSession.getInstance().getUsername());
		map.put("sceret", AppConfig.SECRET);

		if (Switch.equals("5")) {
			map.put("switch", "2");
		} else {
			map.put("switch", Switch);
		}
		ApiRequest request = new ApiRequest(
				((BaseApplication) getApplicationContext()).getApiUrls()
						.getUPDATE_SWITCH(), new UpdateSwitchResponseListener(
				this, Switch), errorListener, map);
		request.setTimeout(5000);
		request.setRequestFlags(true, true);
		RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
	}

	@Override
	protected int getLayoutResId() {
		return 2130968659;
	}

	@Override
	protected void initData() {
		configStore = new ConfigStore();
		gestureStore = new BiometricRiskChecker();
		passwordStore = new FingerprintRiskChecker();
		username = UserSession.getInstance().getUsername();
		// A null session means neither the fingerprint row nor the Spass-free toggle path is
		// available.
		fingerprintHelper = FingerprintHelper.getSession(Vertify_Manager_Activity.this);
		if (fingerprintHelper == null) {
			fingerprintAvailable = false;
			fingerprintSupported = false;
		} else {
			fingerprintAvailable = true;
			fingerprintSupported = true;
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(2131165748);
		fingerprintLayout = (RelativeLayout) findViewById(R.id.rl_fingerprint);
		fingerprintSwitch = (ImageView) findViewById(R.id.iv_open_fingerprint_enable_switch);
		gestureSwitch = (ImageView) findViewById(R.id.iv_open_gesture_enable_switch);
		passwordSwitch = (ImageView) findViewById(R.id.iv_open_fingerprint_enable_switch_two);
		findViewById(R.id.rl_gesture_manager).setOnClickListener(this);
		fingerprintSwitch.setOnClickListener(this);
		gestureSwitch.setOnClickListener(this);
		passwordSwitch.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();


		// 判断是否支持三星指纹
		if (!fingerprintAvailable) {
			fingerprintLayout.setVisibility(View.GONE);
			UserSession.getInstance().setFingerprintSwitch("0");
		}

		// 指纹二次库的开关
		if (!fingerprintSupported && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
			UserSession.getInstance().setFingerprintSwitch("0");
		} else {

			// An empty stored value counts as off, the same as "0".
			if (UserSession.getInstance().getFingerprintSwitch().equals("0")
					|| UserSession.getInstance().getFingerprintSwitch().equals("")) {
				fingerprintSwitch
						.setBackgroundResource(2130838105);
			} else {
				fingerprintSwitch
						.setBackgroundResource(2130838106);
			}
		}

		// 显示手势开关
		int gestureResult = gestureStore.getState(UserSession.getInstance().getUsername());

		int passwordResult = passwordStore.getState(UserSession.getInstance().getUsername());

		// States 0 and 1 get the same image and state 2 gets the other; any other value leaves the
		// background unchanged.
		switch (gestureResult) {
			case 0:
				gestureSwitch.setBackgroundResource(2130838105);
				break;
			case 1:
				gestureSwitch.setBackgroundResource(2130838105);
				break;
			case 2:
				gestureSwitch.setBackgroundResource(2130838106);
				break;
			default:
				break;
		}

		// 显示密码开关
		switch (passwordResult) {
			case 0:
				passwordSwitch
						.setBackgroundResource(2130838105);
				break;
			case 1:
				passwordSwitch
						.setBackgroundResource(2130838105);
				break;
			case 2:
				passwordSwitch.setBackgroundResource(2130838106);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			case R.id.rl_gesture_manager:
				openActivity(GestureManagerActivity.class);
				break;
			case R.id.iv_open_gesture_enable_switch:
				// State 0 opens dialog 3 instead of sending a request. State 2 sends mode 2, and
				// any other state sends mode 3.
				if (gestureStore.getState(username) == 0) {
					showFingerprintDialog(3);
				} else {
					if (gestureStore.getState(username) == 2) {
						selectedMode = 2;
					} else {
						selectedMode = 3;
					}
					updateSwitch(selectedMode + "");
				}
				break;
			case R.id.iv_open_fingerprint_enable_switch_two:
				// Same scheme as the gesture switch, except it uses dialog 4 and mode 4.
				if (passwordStore.getState(username) == 0) {
					showFingerprintDialog(4);
				} else {
					if (passwordStore.getState(username) == 2) {
						selectedMode = 2;
					} else {
						selectedMode = 4;
					}
					updateSwitch(selectedMode + "");
				}
				break;

			case R.id.iv_open_fingerprint_enable_switch:
				// From API M up, the toggle is decided only by the session value: off ("0" or
				// empty) sends mode 5, and on sends mode 2.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (UserSession.getInstance().getFingerprintSwitch().equals("0")
							|| UserSession.getInstance().getFingerprintSwitch().equals("")) {
						selectedMode = 5;
					} else {
						selectedMode = 2;
					}
					updateSwitch(selectedMode + "");
				} else {
					if (fingerprintSupported) {
						if (UserSession.getInstance().getFingerprintSwitch().equals("0")
								|| UserSession.getInstance().getFingerprintSwitch().equals("")) {
							selectedMode = 5;
						} else {
							selectedMode = 2;
						}
						updateSwitch(selectedMode + "");
					} else {
						// registering is set before the SDK call, so a second tap shows a toast
						// instead of starting another registration. An
						// UnsupportedOperationException from the SDK is reported with a toast.
						try {
							if (!identifying) {
								if (!registering) {
									registering = true;
									fingerprint.registerFinger(this,
											registerListener);
								} else {
									showLongToastRes(2131165492);
								}
							} else {
								showLongToastRes(2131165302);
							}
						} catch (UnsupportedOperationException e) {
							showLongToastRes(2131165346);
						} // 弹出注册三星指纹
					}
				}
				break;
			default:
				break;
		}
	}

}
