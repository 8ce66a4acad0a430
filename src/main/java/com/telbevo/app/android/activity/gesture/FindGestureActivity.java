/*
 * Runs the gesture-recovery screen, where the user enters a phone number, gets an SMS code and
 * submits it before moving on to gesture registration. Typing into the phone field checks the
 * number and enables the verify button. Pressing it calls requestVerifyCode, which on success
 * starts the ResendTimer and listens for an incoming SMS that fills in the code. Once attemptCount
 * reaches 3, a press instead shows a dialog with a locally generated code and sends it by SMS on
 * confirm. Submitting calls verifySmsCode, and phone, params, codeReady and attemptCount carry
 * state between these steps.
 */
package com.telbevo.app.android.activity.gesture;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.broadcastreceiver.SMSBroadcastReceiver;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.activity.login.SelectCountryCodeActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回手势.
 */
public class FindGestureActivity extends BaseActivity {

	/**
	 * Rebuilt by each request method and handed to the request object it builds.
	 */
	private Map<String, String> params; // 请求的参数
	private EditText phoneInput; // 电话
	/**
	 * Set in initData and used as the context for toasts, dialogs and the request queue.
	 */
	private FindGestureActivity activity;
	private TextView verifyButton; // 验证
	private ImageView clearButton; // 清空
	private TextView countryCodeView; //国家代码
	private ImageView countryBanner; // 国家旗帜
	/**
	 * phone is captured on each verify press and reused by verifySmsCode; verifyCode holds the
	 * code made by showVerifyCodeDialog.
	 */
	private String phone, verifyCode; // 电话号码
	private EditText verifyInput; // 验证码
	/**
	 * Built in initViews and started only after the server accepts a code request.
	 */
	private ResendTimer resendTimer; // 计时
	private Button submitButton; // 提交按钮
	private Dialog dialog; // 对话框
	private String verifyCodeInput; // 验证码

	/**
	 * Incremented on each verify press that queues a request, whether or not it succeeds; at 3 the
	 * press takes the dialog path instead and ResendTimer.onFinish shows a different label.
	 */
	private int attemptCount; // 获取验证码次数
	private String countryName;
	/**
	 * Becomes true after a successful code request or a confirmed dialog; until then submit only
	 * shows a toast.
	 */
	private boolean codeReady = false;

	/**
	 * Non-null only between registerSmsReceiver and onPause, which unregisters it and clears it to
	 * null.
	 */
	private SMSBroadcastReceiver smsReceiver;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find_gesture;
	}

	@Override
	protected void initData() {
		activity = FindGestureActivity.this;

		String from = getIntent().getStringExtra("from");
	}

	@Override
	protected void initViews() {
		setCenterTitle(R.string.find_gesture);
		setLeftTitle(R.mipmap.back, 0);
		setBackClick();

		// 60000 ms in total with a tick every 1000 ms, so onTick shows the seconds left counting
		// down from about 59.
		resendTimer = new ResendTimer(60000, 1000);
		phoneInput = (EditText) findViewById(R.id.find_tel);
		countryBanner = (ImageView) findViewById(R.id.img_country_banner);
		clearButton = (ImageView) findViewById(R.id.iv_fork);
		countryCodeView = (TextView) findViewById(R.id.tv_sendcode_country_code);
		verifyInput = (EditText) findViewById(R.id.findtel_verify);
		// The code field starts unfocusable, so a code can arrive only from the SMS listener or
		// the dialog; a successful request response makes it focusable again.
		verifyInput.setFocusable(false); // 验证码不可修改
		verifyButton = (TextView) findViewById(R.id.findtel_verify_but);
		// Verify and submit both start disabled and gray; the two text watchers below are what
		// enable them.
		verifyButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
		verifyButton.setEnabled(false);
		verifyButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.findtel_sure);
		submitButton.setOnClickListener(this);
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
		clearButton.setOnClickListener(this);

		findViewById(R.id.ll_country_code).setOnClickListener(this);


		// The default country follows the device locale, +86 for a Chinese locale and +1
		// otherwise; onActivityResult compares the picked country against countryName.
		if (DeviceUtil.isChineseLocale(this)) {
			countryName ="中国";
			countryBanner.setBackgroundResource(R.mipmap.china);
			countryCodeView.setText("+86");
		} else {
			countryName = "United States";
			countryBanner.setBackgroundResource(R.mipmap.united_states_of_america);
			countryCodeView.setText("+1");
		}

		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence input, int start, int before,
									  int count) {
				// The clear icon is shown only while the phone field has text.
				if (StringUtils.isNotEmpty(input.toString())) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}

				if (StringUtils.isNotEmpty(input.toString())) {
					// The displayed code loses its "+" before parsing, e.g. "+86" becomes "86".
					String code = countryCodeView.getText().toString().replace("+", "").trim();
					String phoneFull = "+" + code + input.toString();
					if(StringUtils.isNotEmpty(code)) {
						try {
							PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
							Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber();
							number.setCountryCode(Integer.parseInt(code));
							// parseLong throws on non-digit or oversized input, and the catch
							// below then leaves the verify button disabled and gray.
							number.setNationalNumber(Long.parseLong(input.toString()));
							// For code 86 the national digits must match
							// AppConstants.phonePattern; every other code is checked with
							// PhoneNumberUtil.isValidNumber.
							if ("86".equals(code)){
								if(input.toString().matches(AppConstants.phonePattern)) {
									// The keyboard is hidden as soon as the number is judged
									// valid.
									hideKeyboard(FindGestureActivity.this);
									verifyButton.setEnabled(true);
									verifyButton.setBackgroundResource(R.drawable.bg_login_item_zise);
								} else {
									verifyButton.setEnabled(false);
									verifyButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
								}
							} else {
								if (phoneUtil.isValidNumber(number)) {
									hideKeyboard(FindGestureActivity.this);
									verifyButton.setEnabled(true);
									verifyButton.setBackgroundResource(R.drawable.bg_login_item_zise);
								}else {
									verifyButton.setEnabled(false);
									verifyButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							verifyButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
							verifyButton.setEnabled(false);
							verifyButton.setTextColor(getResources().getColor(
									R.color.white));
						}
					}
				}else{
					verifyButton.setEnabled(false);
					verifyButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verifyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Submit is enabled once the trimmed code has exactly six characters.
				if (s.toString().trim().length() == 6) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.bg_login_item_zise);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter01;
		// These receivers catch the send and delivery broadcasts of the SMS sent from the dialog;
		// registering them in onResume pairs with unregistering them in onPause.
		mFilter01 = new IntentFilter(sendSmsAction);
		sendReceiver = new mServiceReceiver();
		registerReceiver(sendReceiver, mFilter01);
		IntentFilter mFilter011 = new IntentFilter(deliverSmsAction);
		deliverReceiver = new mServiceReceiver();
		registerReceiver(deliverReceiver, mFilter011);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliverReceiver);
		// The incoming-SMS receiver exists only after a successful code request.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		super.onPause();
	}

	/**
	 * button监听事件
	 */
	@Override
	protected void onViewClick(View v) {

		switch (v.getId()) {

			case R.id.ll_country_code:
				// Request code 100 opens the country picker; onActivityResult reacts to result
				// code 100.
				Intent intent1 = new Intent(this, SelectCountryCodeActivity.class);
				startActivityForResult(intent1, 100);
				break;

			case R.id.iv_fork:
				phoneInput.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				break;

			case R.id.findtel_verify_but:
				// The number captured here is the one verifySmsCode sends later, even if the field
				// has been edited since.
				phone = phoneInput.getText().toString();
				if (StringUtils.isNotEmpty(phone.toString())) {
					String code = countryCodeView.getText().toString().replace("+", "").trim();
					String phoneFull = "+" + code + phone.trim();
					// The first three presses each send a server request; once attemptCount is 3,
					// the dialog path is used instead.
					if (attemptCount < 3) {
						verifyButton.setText(R.string.login_gain_loading);
						verifyButton.setTextColor(getResources().getColor(
								R.color.white));
						requestVerifyCode(phoneFull);
						attemptCount++;
					} else {
						showVerifyCodeDialog();
					}
				}else{
					Toast.makeText(activity,R.string.tel_content,Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.findtel_sure:
				verifyCodeInput = verifyInput.getText().toString();
				// Submitting is refused until a code has been requested successfully or confirmed
				// in the dialog.
				if (!codeReady) {
					Toast.makeText(activity, R.string.login_inspector,Toast.LENGTH_LONG).show();
				} else {
					if (!verifyCodeInput.equals("") && verifyCodeInput != null) {
						verifySmsCode();
						submitButton.setText(R.string.commite_loading);
					} else {
						Toast.makeText(activity, R.string.login_input_code,Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.activity_title_left:
				finish();
				break;

		}
	}


	private void showVerifyCodeDialog() {
		// A fresh code is generated each time the dialog is shown.
		verifyCode = generateVerifyCode();
		DialogHelper.showColorDialog(activity, getString(R.string.return_verify), String.format(getResources().getString(R.string.dialog_message1), verifyCode), true, new DialogHelper.DialogCallback() {
			@Override
			public void onConfirm() {
				// Confirming fills the code field, enables submit and marks the code ready, then
				// sends the SMS.
				verifyInput.setText(verifyCode);
				verifyButton.setText(R.string.return_auth_code);
				verifyButton.setFocusable(false);
				submitButton.setEnabled(true);
				codeReady = true;
				// 发送短信：用户名、验证码和 IMEI 后六位
				String imei = DeviceUtil.getImei(activity);
				// Keeps the last six characters of the IMEI for the message body.
				String newStr = imei.substring(imei.length() - 6);

				SmsManager smsManager = SmsManager.getDefault();
				try {
					Intent itSend = new Intent(sendSmsAction);
					Intent itDeliver = new Intent(deliverSmsAction);

					// Both PendingIntents use request code 0 but different actions, so each fires
					// its own broadcast to mServiceReceiver.
					PendingIntent mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itSend, 0);
					PendingIntent mDeliverPI = PendingIntent.getBroadcast(
							getApplicationContext(), 0, itDeliver, 0);

					// The body is username, code and IMEI tail joined by colons, e.g.
					// "user:482913:123456".
					smsManager.sendTextMessage("10690000000000", null,
							AppPreferences.getInstance().getData5()
									+ ":" + verifyCode + ":"
									+ newStr, mSendPI, mDeliverPI);
				} catch (Exception e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onCancel() {

			}
		});
	}


	/**
	 * 提交手机号和验证码进行校验
	 */
	private void verifySmsCode() {
		// countryCodeView already begins with "+". phone is the value captured when the verify
		// button was last pressed.
		String code = "+" + countryCodeView.getText().toString().replace("+", "").trim();
		// Token and username come from stored preferences, and mobile is the code plus the number,
		// e.g. "+86" + "13800000000".
		params = new HashMap<String, String>();
		params.put("token", AppPreferences.getInstance().getData4());
		params.put("username", AppPreferences.getInstance().getData5());
		params.put("mobile", code + phone.trim());
		params.put("code", verifyCodeInput);
		params.put("sceret", AppConstants.secretKey);
		BaseApplication this_ = ((BaseApplication) getApplicationContext());

		String url = BaseApplication.getUrls().getFind_Verify();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response, String sgin) {
				RegistUserBean userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
				verifyButton.setFocusable(true);
				verifyInput.setFocusable(true);
				verifyInput.setFocusableInTouchMode(true);
				submitButton.setEnabled(true);
				// flag "0" counts as success: the app opens RegistGestrueActivity with the full
				// number as username and "fingesture" as the source, then closes this screen.
				if (userperson.flag.equals("0")) {
					Intent i = new Intent();
					i.setClass(activity, RegistGestrueActivity.class);
					i.putExtra("username", code + phone.trim());
					i.putExtra("from", "fingesture");
					startActivity(i);
					finish();
				} else {
					// Error code 300025 ends the session: it stops the heartbeat service, cancels
					// notification id 1, opens login, and clears stored data, the logged-in flag
					// and session data.
					if(userperson.error_code.equals("300025")) {
						Toast.makeText(activity, userperson.error_msg, Toast.LENGTH_LONG).show();
						stopService(new Intent(FindGestureActivity.this, HeartBeatService.class));
						//消除通知栏图标
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.cancel(1);
						Intent intent = new Intent(FindGestureActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						DeviceUtil.clearAllData(FindGestureActivity.this);
						AppPreferences.getInstance().setLoggedIn(false);
						BaseApplication.clearSessionData();
					} else {
						Toast.makeText(activity, userperson.error_msg, Toast.LENGTH_LONG).show();
						// onFinish is called directly to restore the verify button label, and
						// cancel then stops any pending ticks.
						resendTimer.onFinish();
						resendTimer.cancel();
					}

				}
				// Reached on every success-listener branch, so the submit label is always
				// restored.
				submitButton.setText(R.string.dialog_ok);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				submitButton.setEnabled(true);
				ErrorToaster.showError(error);
				resendTimer.onFinish();
				resendTimer.cancel();
				submitButton.setText(R.string.dialog_ok);
			}
		};
		EncryptedSignedRequest userexists = new EncryptedSignedRequest(url,
				successListener, errorListener, params);
		userexists.encryptParams(true, true);
		RequestManager.getInstance(activity).getRequestQueue()
				.add(userexists);

	}

	/**
	 * 请求找回手势的短信验证码
	 *
	 * @param phone 带国家代码的手机号
	 */
	private void requestVerifyCode(String phone) {
		params = new HashMap<String, String>();
		// username here is the full number with its country code, as built in onViewClick.
		params.put("username", phone);
		params.put("sceret", AppConstants.secretKey);
		BaseApplication this_ = ((BaseApplication) getApplicationContext());
		String url = BaseApplication.getUrls().getFind_Gesturetel();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response, String sgin) {
				RegistUserBean userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
				verifyButton.setFocusable(true);
				verifyInput.setFocusable(true);
				verifyInput.setFocusableInTouchMode(true);
				submitButton.setEnabled(true);
				if (userperson.flag.equals("0")) {

					// On success the screen starts listening for the SMS, starts the countdown,
					// focuses the code field and allows submit.
					registerSmsReceiver();
					resendTimer.start();
					verifyInput.requestFocus();
					codeReady = true;
				} else {
					// The message text is looked up in ErrorMessages by error_code rather than
					// taken from error_msg.
					Toast.makeText(activity, ErrorMessages.errorMessages.get(userperson.error_code), Toast.LENGTH_LONG).show();
					resendTimer.onFinish();
					resendTimer.cancel();

				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorToaster.showError(error);
				resendTimer.onFinish();
				resendTimer.cancel();
			}
		};

		EncryptedSignedRequest userexists = new EncryptedSignedRequest(url,
				successListener, errorListener, params);
		// This request alone gets a 20-second timeout.
		userexists.setTimeout(20000);
		userexists.encryptParams(false, true);
		RequestManager.getInstance(activity).getRequestQueue()
				.add(userexists);
	}

	/**
	 * 随机生成六位验证码
	 */
	private String generateVerifyCode() {
		// nextDouble lies in [0,1), so the scaled value rounds into 0..1000000; the loop rejects
		// anything under 100000, e.g. 0.0734 gives 73400 and is redrawn, while 0.4821 gives
		// 482100.
		SecureRandom random = new SecureRandom();
		Long code;
		do {
			code = Math.round(random.nextDouble() * 1000000);
		} while (code < 100000);
		return String.valueOf(code);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {

		// The picker result is recognised by result code 100, not by the request code.
		if (resCode == 100) {
			if (data != null) {
				String code = data.getStringExtra("code");
				code = code.replace("+","");
				String countryname_return = data.getStringExtra("country_name");
				// The phone field is cleared when the returned country name differs from
				// countryName.
				if (!countryName.equals(countryname_return)){
					phoneInput.setText("");
				}
				countryCodeView.setText("+"+code);
				// findCountryByName returns null when the name is empty or not in the list.
				countryBanner.setImageDrawable(findCountryByName(countryname_return).jack);
			}
		}
		super.onActivityResult(reqCode, resCode, data);
	}


	/**
	 * These are the action strings for the PendingIntents built in showVerifyCodeDialog;
	 * mServiceReceiver matches on them.
	 */
	private static String sendSmsAction = "SMS_SEND_ACTIOIN";
	private static String deliverSmsAction = "SMS_DELIVERED_ACTION";
	private mServiceReceiver sendReceiver;
	private mServiceReceiver deliverReceiver;

	/**
	 * The send broadcast is read but triggers no action; the delivery broadcast shows a success or
	 * generic-failure toast; any other action unregisters the receiver.
	 */
	public class mServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(sendSmsAction)) {
				try {
					switch (getResultCode()) {
						case Activity.RESULT_OK:

							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else if (intent.getAction().equals(deliverSmsAction)) {
				try {
					switch (getResultCode()) {
						case Activity.RESULT_OK:

							Toast.makeText(activity, R.string.send_sucess,
									Toast.LENGTH_LONG).show();
							break;
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
							Toast.makeText(activity, R.string.send_fail1,
									Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				context.unregisterReceiver(this);
			}

		}
	}

	/**
	 * Drives the verify button during the resend wait: each tick disables it and shows the seconds
	 * left, and finishing re-enables it with a label chosen by attemptCount.
	 */
	class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the third request the button shows the return_auth_code label; before that it
			// shows login_again_verify, and both branches re-enable it.
			if (attemptCount == 3) {
				verifyButton.setText(R.string.return_auth_code);
				verifyButton
						.setTextColor(getResources().getColor(R.color.white));
				verifyButton.setEnabled(true);
			} else {
				verifyButton.setText(R.string.login_again_verify);
				verifyButton
						.setTextColor(getResources().getColor(R.color.white));
				verifyButton.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyButton.setEnabled(false);
			verifyButton
					.setTextColor(getResources().getColor(R.color.white));
			// The seconds-left text is sized by its length: 45000 ms gives "45s", with characters
			// 0–1 large and "s" small, while 5000 ms gives "5s", with the digit large.
			String time = millisUntilFinished / 1000 + "s";
			SpannableString spannableString = new SpannableString(time);
			if (time.length() == 3) {
				spannableString
						.setSpan(new TextAppearanceSpan(FindGestureActivity.this,
								R.style.style_timer_large), 0, 2,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString
						.setSpan(new TextAppearanceSpan(FindGestureActivity.this,
								R.style.style_timer_small), 2, 3,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString
						.setSpan(new TextAppearanceSpan(FindGestureActivity.this,
								R.style.style_timer_large), 0, 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString
						.setSpan(new TextAppearanceSpan(FindGestureActivity.this,
								R.style.style_timer_small), 1, 2,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			verifyButton.setText(spannableString);
		}
	}


	/**
	 * Scans the application's country list in full, so with duplicate names the last match wins;
	 * returns null for an empty name or no match.
	 */
	public CountryBean findCountryByName(String name) {
		CountryBean result = null;
		if (StringUtils.isEmpty(name)) {
			return result;
		}
		BaseApplication app = (BaseApplication)this.getApplication();
		List<CountryBean> allCountries = app.getCountries();

		for(CountryBean oneCountry:allCountries){
			if(oneCountry.countryName.equals(name)){
				result = oneCountry;
			}
		}
		return result;
	}


	@Override
	protected void onDestroy() {
		// On teardown the SMS receiver is unregistered if still held, the button is reset through
		// onFinish, the timer is stopped and any showing dialog is dismissed.
		super.onDestroy();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		if (resendTimer != null) {
			resendTimer.onFinish();
			resendTimer.cancel();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


	/**
	 * Registers for incoming SMS at the highest priority; the listener treats characters 9 through
	 * 14 of the delivered string as the six-digit code and locks the field.
	 */
	private void registerSmsReceiver() {
		smsReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE); //优先级
		registerReceiver(smsReceiver, intentFilter);
		smsReceiver.setSmsCodeListener(new SMSBroadcastReceiver.SmsCodeListener() {
			@Override
			public void onSmsReceived(String code) {
				String string = code.substring(9, 15);
				verifyInput.setText(string);
				verifyInput.setFocusable(false);
			}
		});
	}

}
