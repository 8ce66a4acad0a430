/*
 * Runs a screen where the user enters a new phone number with a country prefix, gets a six-digit
 * code and submits the number change to the server. Each edit of the number field re-checks it: a
 * local pattern for +86, libphonenumber for other codes. The send button is enabled only when that
 * check passes. The first three sends ask the server for a code; after that, a dialog issues a
 * code made on the device and texts it from the phone. Submitting sends number and code, and on
 * success the stored username and several local tables are rewritten to the new number;
 * codeVerified, sendCount, fullPhoneNumber and one shared SendCodeTimer link these steps.
 */
package com.telbevo.app.android.activity.my;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.telbevo.app.android.activity.login.SelectCountryCodeActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.database.WifiDao;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TelNumModifyActivity extends BaseActivity {
	private ImageView countryBanner, clearButton;
	private EditText phoneEdit, codeEdit;
	private Button nextButton;
	private TextView countryCodeText, sendCodeButton;
	/**
	 * One 60-second timer shared by the code request callbacks and the commit callbacks, created
	 * once in initViews.
	 */
	private SendCodeTimer countDownTimer;
	// 默认的国家名字
	private String countryName;
	/**
	 * Rebuilt as "+" plus the prefix digits plus the typed digits on each non-empty edit, e.g.
	 * "+86" and "13800000000" give "+8613800000000"; both server requests send this value.
	 */
	private String fullPhoneNumber;
	private String inputCode;

	/**
	 * Set true when the server accepts a code request or when the local-code dialog is confirmed;
	 * the next button refuses to submit until then, and nothing in this class sets it back to
	 * false.
	 */
	private boolean codeVerified = false;
	/**
	 * Replaced by a fresh map at the start of each request, so parameters from one request never
	 * carry into the other.
	 */
	private Map<String, String> requestParams;
	/**
	 * Two instances of the same receiver, one per SMS action, registered in onResume and
	 * unregistered in onPause.
	 */
	private mServiceReceiver sendReceiver;
	private mServiceReceiver deliveredReceiver;
	/**
	 * These strings serve both as IntentFilter actions and as the actions of the PendingIntents
	 * built in showVerifyCodeDialog, so they must stay identical.
	 */
	private static String sendSmsAction = "SMS_SEND_ACTIOIN";
	private static String deliveredSmsAction = "SMS_DELIVERED_ACTION";
	private SMSBroadcastReceiver smsCodeReceiver;
	/**
	 * Counts server code requests; once it reaches 3, the send button opens the local-code dialog
	 * instead.
	 */
	private int sendCount;
	/**
	 * Code made on the device, shown in the dialog and sent by SMS.
	 */
	private String verifyCode;
	private TelbevoDao userDao;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mobilephone_modify;
	}

	@Override
	protected void initData() {

		setLeftTitle(R.mipmap.back, 0);
		setCenterTitle(R.string.tel_change);
		setBackClick();

	}

	@Override
	protected void initViews() {
		userDao = new TelbevoDao();
		// 60000 ms with 1000 ms steps makes onTick run about once a second, labelling the button
		// from about 60s down.
		countDownTimer = new SendCodeTimer(60000, 1000);
		clearButton = (ImageView) findViewById(R.id.iv_fork);
		phoneEdit = (EditText) findViewById(R.id.tel_num_edit);
		codeEdit = (EditText) findViewById(R.id.code_vierty_edite);
		sendCodeButton = (TextView) findViewById(R.id.send_code_but);
		// Both buttons start gray and disabled, and only the text watchers or the dialog enable
		// them.
		sendCodeButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
		sendCodeButton.setEnabled(false);// 默认设为false
		sendCodeButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.btn_mobilemdodify_next);
		nextButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
		nextButton.setEnabled(false);// 默认设为false
		nextButton.setOnClickListener(this);
		findViewById(R.id.ll_country_code).setOnClickListener(this);
		clearButton.setOnClickListener(this);
		countryBanner = (ImageView) findViewById(R.id.img_country_banner);
		countryCodeText = (TextView) findViewById(R.id.tv_sendcode_country_code);
		// 设置默认国家
		if (DeviceUtil.isChineseLocale(this)) {
			countryName = "中国";
			countryBanner.setBackgroundResource(R.mipmap.china);
			countryCodeText.setText("+86");
		} else {
			countryName = "United States";
			countryBanner.setBackgroundResource(R.mipmap.united_states_of_america);
			countryCodeText.setText("+1");
		}
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible only while the number field holds text.
				if (StringUtils.isNotEmpty(s.toString())) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				if (StringUtils.isNotEmpty(s.toString())) {
					// Strips "+" from the shown prefix to get bare digits, e.g. "+1" becomes "1",
					// which must parse as an int below.
					String code1 = countryCodeText.getText().toString().replace("+", "").trim();
					fullPhoneNumber = "+" + code1 + s.toString();
					if (StringUtils.isNotEmpty(code1)) {
						// parseInt and parseLong throw on non-digit input or on more digits than a
						// long can hold; the catch then leaves the send button disabled.
						try {

							PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
							Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
							phoneNumber.setCountryCode(Integer.parseInt(code1));
							phoneNumber.setNationalNumber(Long.parseLong(s.toString()));

							// For +86 only AppConstants.phonePattern decides; the libphonenumber
							// object is consulted only for other prefixes.
							if ("86".equals(code1)) {
								if (s.toString().matches(AppConstants.phonePattern)) {
									// The keyboard is hidden as soon as the number becomes valid,
									// so the send button is in view.
									hideKeyboard(TelNumModifyActivity.this);
									sendCodeButton.setEnabled(true);
									sendCodeButton.setBackgroundResource(R.drawable.bg_login_item_zise);
								} else {
									sendCodeButton.setEnabled(false);
									sendCodeButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
								}
							} else {
								boolean isValidNumber = phoneNumberUtil.isValidNumber(phoneNumber);
								if (isValidNumber) {
									hideKeyboard(TelNumModifyActivity.this);
									sendCodeButton.setEnabled(true);
									sendCodeButton.setBackgroundResource(R.drawable.bg_login_item_zise);
								} else {
									sendCodeButton.setEnabled(false);
									sendCodeButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendCodeButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
							sendCodeButton.setEnabled(false);
							sendCodeButton.setTextColor(getResources().getColor(R.color.white));
						}
					}
				} else {
					sendCodeButton.setEnabled(false);
					sendCodeButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 输入验证码的监听事件
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables next at exactly six trimmed characters, but never disables it when the
				// text shrinks; only the clear icon resets it.
				if (s.toString().trim().length() == 6) {
					nextButton.setEnabled(true);
					nextButton.setBackgroundResource(R.drawable.bg_login_item_zise);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		// Both receivers exist only while the screen is in the foreground, since onPause
		// unregisters them.
		super.onResume();
		// 注册广播
		IntentFilter mFilter01 = new IntentFilter(sendSmsAction);
		sendReceiver = new mServiceReceiver();
		registerReceiver(sendReceiver, mFilter01);

		IntentFilter mFilter011 = new IntentFilter(deliveredSmsAction);
		deliveredReceiver = new mServiceReceiver();
		registerReceiver(deliveredReceiver, mFilter011);
	}

	@Override
	protected void onPause() {
		// The SMS code receiver is also dropped here and nulled, so it is not unregistered twice;
		// it is registered again only after a later code request succeeds.
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveredReceiver);
		if (smsCodeReceiver != null) {
			unregisterReceiver(smsCodeReceiver);
			smsCodeReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		// 国家码选择
		case R.id.ll_country_code:
			// The picker is started with request code 100, and onActivityResult acts only on
			// result code 100.
			Intent it = new Intent(TelNumModifyActivity.this, SelectCountryCodeActivity.class);
			startActivityForResult(it, 100);
			break;
		// 输入框的关闭符
		case R.id.iv_fork:
			// Clearing the number also returns both buttons to disabled gray, undoing any earlier
			// enablement.
			clearButton.setVisibility(View.INVISIBLE);
			phoneEdit.setText("");
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
			nextButton.setEnabled(false);
			nextButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
			break;
		// 获取验证码
		case R.id.send_code_but:
			// sendCount rises after each request is queued, whatever the server answers, so
			// presses one to three reach the server and the fourth (sendCount == 3) opens the
			// dialog.
			if (sendCount < 3) {
				sendCodeButton.setText(R.string.login_gain_loading);
				sendCodeButton.setTextColor(getResources().getColor(R.color.white));
				requestVerifyCode(fullPhoneNumber);
				sendCount++;
			} else {
				showVerifyCodeDialog();
			}
			break;
		// 输入验证码进入下一步骤的监听事件
		case R.id.btn_mobilemdodify_next:
			// Checks run in order: verification state, then number, then code; commitPhoneChange
			// runs only when all three pass.
			inputCode = codeEdit.getText().toString();

			if (!codeVerified) {
				Toast.makeText(this, R.string.login_inspector, Toast.LENGTH_LONG).show();
			} else if (fullPhoneNumber == null || fullPhoneNumber.equals("")) {
				Toast.makeText(this, R.string.login_input_phone, Toast.LENGTH_LONG).show();
			} else if (inputCode == null || inputCode.equals("")) {
				Toast.makeText(this, R.string.login_input_code, Toast.LENGTH_LONG).show();
			} else {
				commitPhoneChange();
				// The loading label stays until either commit callback sets it back to dialog_ok.
				nextButton.setText(R.string.commite_loading);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the number and AppConstants.secretKey (under the key "sceret") with a 20-second
	 * timeout; a response flag of "0" means the server accepted the request.
	 */
	private void requestVerifyCode(final String username) {
		requestParams = new HashMap<String, String>();
		requestParams.put("mobile", username);
		requestParams.put("sceret", AppConstants.secretKey);
		BaseApplication ctx = (BaseApplication) this.getApplicationContext();
		String url = ctx.getUrls().getUpdata_Mobile();
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object o, String s) {
				handleCheckResponse((JSONObject) o, s);
			}

			public void handleCheckResponse(JSONObject response, String mydecodekey) {
				RegistUserBean userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
				// On "0" it starts listening for the incoming SMS and the countdown and marks the
				// step verified; any other flag shows the message mapped from error_code and
				// resets the button.
				if (userperson.flag.equals("0")) {
					registerSmsReceiver();
					countDownTimer.start();
					codeVerified = true;
				} else {
					Toast.makeText(TelNumModifyActivity.this, ErrorMessages.errorMessages.get(userperson.error_code), Toast.LENGTH_LONG).show();
					// Calling onFinish directly restores the button label at once, and cancel then
					// stops any pending ticks.
					countDownTimer.onFinish();
					countDownTimer.cancel();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorToaster.showError(error);
				countDownTimer.onFinish();
				countDownTimer.cancel();
			}
		};
		Map<String, String> param = requestParams;
		EncryptedSignedRequest request = new EncryptedSignedRequest(url, listener, errorListener, param);
		request.setTimeout(20000);
		request.encryptParams(true, true);
		RequestManager.getInstance(this).getRequestQueue().add(request);
	}

	/**
	 * Inner timer that drives the send button's label and reads sendCount to pick the final text.
	 */
	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At sendCount 3 the label return_auth_code marks that the next press opens the
			// local-code dialog; otherwise it offers another server request.
			if (sendCount == 3) {
				sendCodeButton.setText(R.string.return_auth_code);
				sendCodeButton.setBackgroundResource(R.drawable.bg_login_item_zise);
				sendCodeButton.setTextColor(getColor(R.color.white));
				sendCodeButton.setEnabled(true);
			} else {
				sendCodeButton.setText(R.string.login_again_verify);
				sendCodeButton.setTextColor(getColor(R.color.white));
				sendCodeButton.setBackgroundResource(R.drawable.bg_login_item_zise);
				sendCodeButton.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setEnabled(false);
			// Whole seconds plus "s": 45000 ms gives "45s" (length 3, digits 0 to 2 large, "s"
			// small); 9000 ms gives "9s" (length 2, digit 0 to 1 large).
			String string = (millisUntilFinished / 1000) + "s";
			SpannableString sp = new SpannableString(string);
			if (string.length() == 3) {
				sp.setSpan(new TextAppearanceSpan(TelNumModifyActivity.this, R.style.style_timer_large), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new TextAppearanceSpan(TelNumModifyActivity.this, R.style.style_timer_small), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				sp.setSpan(new TextAppearanceSpan(TelNumModifyActivity.this, R.style.style_timer_large), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new TextAppearanceSpan(TelNumModifyActivity.this, R.style.style_timer_small), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sendCodeButton.setText(sp);
		}
	}

	/**
	 * 发送短信的广播
	 */
	public class mServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sent-result switch has only a default branch, so the send result itself produces
			// no UI; exceptions are swallowed.
			if (intent.getAction().equals(sendSmsAction)) {
				try {
					switch (getResultCode()) {
					default:
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else if (intent.getAction().equals(deliveredSmsAction)) {
				try {
					// For delivery, RESULT_OK and RESULT_ERROR_GENERIC_FAILURE each show a toast;
					// other result codes are ignored.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(TelNumModifyActivity.this, R.string.send_sucess, Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(TelNumModifyActivity.this, R.string.send_fail1, Toast.LENGTH_LONG).show();
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				// Any other action unregisters this receiver, though the two filters registered in
				// onResume deliver only the two SMS actions.
				context.unregisterReceiver(this);
			}
		}

	}

	/**
	 * 多次获取验证码后，改为由本机发送短信验证
	 */
	private void showVerifyCodeDialog() {
		// A fresh code is generated each time the dialog opens and formatted into its message.
		verifyCode = generateVerifyCode();
		DialogHelper.showColorDialog(TelNumModifyActivity.this, getString(R.string.return_verify), String.format(getResources().getString(R.string.dialog_message1), verifyCode), true,
				new DialogHelper.DialogCallback() {
					@Override
					public void onConfirm() {
						// Confirming fills the code field and marks the step verified, enabling
						// next without any server-issued code.
						codeEdit.setText(verifyCode);
						sendCodeButton.setText(R.string.return_auth_code);
						sendCodeButton.setFocusable(false);
						nextButton.setEnabled(true);
						codeVerified = true;
						// 短信通道自动发送短信设置
						String deviceId = DeviceUtil.getImei(TelNumModifyActivity.this);
						// Takes the last six characters of the string DeviceUtil.getImei returns;
						// this assumes it has at least six, since substring would otherwise throw
						// before the try below.
						String newStr = deviceId.substring(deviceId.length() - 6);
						SmsManager smsManager = SmsManager.getDefault();
						// The message body is the stored username, the code and that six-character
						// suffix joined by colons; the two PendingIntents report back through the
						// SMS actions that mServiceReceiver handles.
						try {
							// 创建发送短信的SentIntent
							Intent itSend = new Intent(sendSmsAction);
							// 创建发送短信的DeliverIntent
							Intent itDeliver = new Intent(deliveredSmsAction);
							// 创建发送PendingIntent
							PendingIntent mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itSend, 0);
							// 创建送达回执的PendingIntent
							PendingIntent mDeliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itDeliver, 0);
							// 发送短信
							smsManager.sendTextMessage("10690000000000", null, AppPreferences.getInstance().getData5() + ":" + verifyCode + ":" + newStr, mSendPI, mDeliverPI);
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
	 * 生成随机验证码
	 */
	private String generateVerifyCode() {
		SecureRandom random = new SecureRandom();
		// nextDouble is in [0,1), so scaling by 1000000 and rounding gives a whole number; values
		// below 100000 are drawn again, e.g. 0.0421 gives 42100 and is redrawn, while 0.5734 gives
		// 573400 and is kept.
		Long xxx = Math.round(random.nextDouble() * 1000000);
		while (true) {
			if (xxx < 100000) {
				xxx = Math.round(random.nextDouble() * 1000000);
			} else {
				break;
			}
		}
		return String.valueOf(xxx);
	}

	/**
	 * 监听短信内容发生的事件
	 */
	private void registerSmsReceiver() {
		// Listens at maximum priority for incoming SMS and copies the extracted code into the code
		// field.
		smsCodeReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsCodeReceiver, intentFilter);
		smsCodeReceiver.setSmsCodeListener(new SMSBroadcastReceiver.SmsCodeListener() {
			@Override
			public void onSmsReceived(String code) {
				// Takes characters 9 to 14 of the string SMSBroadcastReceiver passes, so the code
				// must sit at that fixed offset; a shorter string makes substring throw. The field
				// is then locked against focus.
				String verifyCode = code.substring(9, 15);// 验证码
				codeEdit.setText(verifyCode);
				codeEdit.setFocusable(false);
			}
		});
	}

	private void commitPhoneChange() {
		String username_tel = countryCodeText.getText().toString().trim();
		requestParams = new HashMap<String, String>();
		// The session token and current username come from AppPreferences, and gesture is sent
		// empty.
		requestParams.put("token", AppPreferences.getInstance().getData4());
		requestParams.put("username", AppPreferences.getInstance().getData5());
		requestParams.put("gesture", "");
		requestParams.put("mobile", fullPhoneNumber);
		requestParams.put("code", inputCode);
		requestParams.put("sceret", AppConstants.secretKey);
		BaseApplication ctx = (BaseApplication) this.getApplicationContext();
		String url = ctx.getUrls().getCommit_tel();
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object o, String s) {
				handleCommitResponse((JSONObject) o, s);
			}

			public void handleCommitResponse(JSONObject response, String mydecodekey) {
				// Next is re-enabled whatever the outcome, so the user can retry after a failure.
				nextButton.setEnabled(true);
				RegistUserBean userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
				if (userperson.flag.equals("0")) {
					// The record id must be looked up by the old username before setData5 replaces
					// it with the new number; get(0) requires at least one matching row.
					String recordId = (String) ((Map) userDao.queryRecordsByUsername(AppPreferences.getInstance().getData5()).get(0)).get("_id");
					AppPreferences.getInstance().setData5(fullPhoneNumber);

					userDao.updateUsername(recordId, AppPreferences.getInstance().getData5());
					FaceDao faceBiz = new FaceDao();
					// The face, voice and wifi stores are rewritten to the new number as well, so
					// every local table keyed by it stays consistent.
					faceBiz.updateUsername(AppPreferences.getInstance().getData5());
					VoiceBiz voiceBiz = new VoiceBiz();
					voiceBiz.updateVoiceUsername(AppPreferences.getInstance().getData5());
					WifiDao wifiBiz = new WifiDao();
					wifiBiz.updateWifiTel(AppPreferences.getInstance().getData5());
					startActivity(new Intent(TelNumModifyActivity.this, TelNumModifySuccessActivity.class));
					finish();
					Toast.makeText(TelNumModifyActivity.this, R.string.alert_success, Toast.LENGTH_LONG).show();
				} else {
					showToast(ErrorMessages.errorMessages.get(userperson.error_code));
					// Failure resets the send button the same way the code request does.
					countDownTimer.onFinish();
					countDownTimer.cancel();
				}
				nextButton.setText(R.string.dialog_ok);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				nextButton.setEnabled(true);
				ErrorToaster.showError(error);
				countDownTimer.onFinish();
				countDownTimer.cancel();
				nextButton.setText(R.string.dialog_ok);
			}
		};
		Map<String, String> param = requestParams;
		EncryptedSignedRequest request = new EncryptedSignedRequest(url, listener, errorListener, param);
		request.encryptParams(true, true);
		RequestManager.getInstance(this).getRequestQueue().add(request);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only result code 100 with data present; the "+" is stripped so the label below
		// always has exactly one.
		if (resultCode == 100 && data != null) {
			// 获取国家号码
			String code = data.getStringExtra("code").replace("+", "");
			// 获取国家名称
			String countryname_return = data.getStringExtra("country_name");
			// The typed number is cleared only when the returned name differs from countryName.
			if (!countryName.equals(countryname_return)) {
				phoneEdit.setText("");
			}
			countryCodeText.setText("+" + code);
			// Relies on the returned name matching an entry in the application's country list.
			countryBanner.setImageDrawable(findCountryByName(countryname_return).jack);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scans the whole list; with duplicate names the last match wins, and it returns null for an
	 * empty name or no match.
	 */
	public CountryBean findCountryByName(String name) {
		CountryBean result = null;
		if (StringUtils.isEmpty(name))
			return result;

		for (CountryBean country : ((BaseApplication) getApplication()).getCountries()) {
			if (country.countryName.equals(name)) {
				result = country;
			}
		}
		return result;
	}
}
