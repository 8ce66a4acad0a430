/*
 * Lets a signed-in user change the phone number bound to the account. The user enters a country
 * code and a number, requests an SMS code, then submits that code. onViewClick drives the flow: a
 * get-code click validates the number with libphonenumber and calls sendSmsCode, and a submit
 * click calls commitPhoneChange, which posts the number and code with the session token. Both
 * requests reuse the params field and the phoneNumber captured on the last get-code click.
 * onResume and onPause register and unregister the SMS status receivers as a pair.
 */
package com.telbevo.app.android.activity.set;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.db.ConfigStore;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.SMSBroadcastReceiver;
import com.telbevo.app.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Alter_TelActivity extends BaseFragmentActivity {

	private TextView titleView;
	private RelativeLayout backLayout;

	EditText phoneEdit, codeEdit;
	Button submitButton;
	SendCodeTimer countDownTimer;
	Button getCodeButton;
	/**
	 * Counts the code requests sent from this screen instance. After three, another get-code click
	 * shows the confirm dialog instead of sending.
	 */
	int sendCount;
	/**
	 * Set to this in initData. SmsStatusReceiver reads it to show its toasts.
	 */
	Alter_TelActivity activity;
	ConfigStore phoneHelper;
	/**
	 * Captured on each get-code click, not on submit. commitPhoneChange therefore sends the number
	 * as it was when the code was last requested.
	 */
	String phoneNumber;
	private String verifyCode;
	/**
	 * Shared by sendSmsCode and commitPhoneChange. Each call replaces it with a new map before
	 * queueing its request.
	 */
	private Map<String, String> params;
	boolean agreed = false;
	private EditText countryCodeEdit;
	private SMSBroadcastReceiver smsReceiver;
	/**
	 * Broadcast action strings that SmsStatusReceiver matches against. onResume registers one
	 * receiver for each.
	 */
	static String sendSmsAction = "SMS_SEND_ACTIOIN";
	static String deliveredSmsAction = "SMS_DELIVERED_ACTION";
	private SmsStatusReceiver sendReceiver;
	private SmsStatusReceiver deliveredReceiver;
	Dialog confirmDialog;
	/**
	 * Value from generateRandomCode shown in the confirm dialog. It is replaced each time the
	 * dialog opens.
	 */
	String randomCode;



	/**
	 * 显示带随机码的确认对话框
	 */
	@SuppressLint("StringFormatInvalid")
	private void showVerifyCodeDialog() {
		randomCode = generateRandomCode();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_recover_sure, null);
		confirmDialog = new Dialog(activity, R.style.NoFrameDialog);
		TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
		TextView remark = (TextView) contentView.findViewById(R.id.dialog_messege);

		title.setText(R.string.add_device_title);
		// The remark string resource is a format string, and its placeholder receives randomCode.
		remark.setText(String.format(getResources().getString(R.string.add_device_remark),randomCode));
		// The back key and outside taps do not close this dialog.
		confirmDialog.setCancelable(false);
		confirmDialog.setContentView(contentView);

		View cancel = contentView.findViewById(R.id.dialog_btn_cance);
		cancel.setOnClickListener(new CancelClickListener(this));
		View waitbtn = contentView.findViewById(R.id.dialog_btn_wait);
		waitbtn.setOnClickListener(new ConfirmClickListener(this));
		confirmDialog.show();
	}

	/**
	 * Math.random() times 1000000, rounded, gives 0 to 1000000. The loop redraws anything below
	 * 100000, so the result lies from 100000 to 1000000. For example, 0.04321 becomes 43210 and is
	 * redrawn, while 0.5 becomes 500000 and is returned.
	 */
	private String generateRandomCode() {
		Long code = Math.round(Math.random() * 1000000);
		while(code<100000){
			code = Math.round(Math.random() * 1000000);
		}
		return String.valueOf(code);
	}

	/**
	 * Listens for incoming SMS with the highest filter priority, so this receiver is asked before
	 * lower-priority ones. The listener, which gets this activity, is attached after registration.
	 * onPause unregisters the receiver and clears the field.
	 */
	final void registerSmsListener(){
		smsReceiver = new SMSBroadcastReceiver();
		IntentFilter smsFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		smsFilter.setPriority(Integer.MAX_VALUE);

		registerReceiver(smsReceiver, smsFilter);
		smsReceiver.setListener(new SmsListener(this));
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.activity_recovery_sms;
	}

	@Override
	protected void initData() {
		activity = this;
	}

	@Override
	protected void initViews() {
		phoneHelper = new ConfigStore();
		// Counts 60 seconds in one-second ticks.
		countDownTimer = new SendCodeTimer(this,60 * 1000, 1000);
		titleView = (TextView) findViewById(R.id.page_title);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		phoneEdit = (EditText) findViewById(R.id.recovery_phone_edit);
		codeEdit = (EditText) findViewById(R.id.recovery_sms_edit);
		// The code field starts unfocusable, so it cannot be typed into until focus is enabled
		// again.
		codeEdit.setFocusable(false);
		countryCodeEdit = (EditText) findViewById(R.id.country_code_edit);
		getCodeButton = (Button) findViewById(R.id.bt_recovery_sms_get);
		getCodeButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.bt_recovery_sms_submit);
		submitButton.setOnClickListener(this);
		submitButton.setEnabled(false);

		titleView.setText(R.string.reset_device_tel_title);
		backLayout.setOnClickListener(this);

		// The session country code may carry a leading +, which is stripped so the field holds
		// digits only. With no stored code, the field defaults to 86.
		if (StringUtils.isNotEmpty(UserSession.getInstance().getCountryCode())) {
			countryCodeEdit.setText("" + UserSession.getInstance().getCountryCode().replace("+", ""));
		} else {
			countryCodeEdit.setText("86");
		}
	}


	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.bt_recovery_sms_get:
				phoneNumber = phoneEdit.getText().toString();
				boolean isGoodNumber;
				// Blank or non-numeric text in either field makes a parse throw, and the catch
				// shows the tel-error toast.
				try {
					PhoneNumberUtil util = PhoneNumberUtil
							.createInstance(PhoneNumberUtil.DEFAULT_METADATA_LOADER);
					Phonenumber.PhoneNumber testNumber = new Phonenumber.PhoneNumber();
					testNumber.setCountryCode(Integer.parseInt(countryCodeEdit.getText().toString().trim()));
					testNumber.setNationalNumber(Long.parseLong(phoneNumber.trim()));
					if (phoneNumber.equals("") || phoneNumber == null) {
						Toast.makeText(activity, R.string.tips_input_tel,
								Toast.LENGTH_LONG).show();
					} else {
						// isValidNumber checks the country code and national number together
						// against libphonenumber's metadata.
						isGoodNumber = util.isValidNumber(testNumber);
						if (!isGoodNumber) {
							Toast.makeText(activity, R.string.tips_tel_error,
									Toast.LENGTH_LONG).show();
						} else {
							// The first three valid requests send a code. Each makes the button
							// unclickable with resend text, so it cannot be tapped again at once.
							// For example, sendCount values 0, 1 and 2 send and raise the count to
							// 3, and the fourth valid click shows the dialog.
							if (sendCount < 3) {
								getCodeButton.setText(R.string.tips_resend);
								getCodeButton.setTextColor(Color.rgb(104, 64, 153));
								getCodeButton.setClickable(false);
								sendSmsCode();
								sendCount++;
							} else {
								showVerifyCodeDialog();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.tips_tel_error, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.bt_recovery_sms_submit:
				verifyCode = codeEdit.getText().toString();
				// Submission is refused until agreed is true.
				if (!agreed){
					Toast.makeText(activity, R.string.tips_agreement_warning, Toast.LENGTH_LONG).show();
					break;
				}
				if (verifyCode.equals("") || verifyCode == null) {
					Toast.makeText(activity, R.string.tips_input_code,
							Toast.LENGTH_LONG).show();
				} else {
					// The button shows the working text and stays disabled while the request is in
					// flight.
					commitPhoneChange();
					submitButton.setText(R.string.work);
					submitButton.setEnabled(false);


				}
				break;
		}
	}


	private void commitPhoneChange() {
		// The number is sent in international form: "+", then the country code, then the national
		// number. For example, 86 and 1234567890 give +861234567890.
		String code = "+" + countryCodeEdit.getText().toString().trim();
		params = new HashMap<String, String>();
		params.put("token", UserSession.getInstance().getToken());
		params.put("username", UserSession.getInstance().getUsername());
		params.put("gesture", "");
		params.put("mobile", code + phoneNumber);
		params.put("code", verifyCode);
		params.put("sceret", AppConfig.SECRET);

		// The success listener also receives the "+"-prefixed country code.
		ApiRequest postCommentRequest = new ApiRequest(((BaseApplication) this.getApplicationContext()).getApiUrls().getCommit_tel(), new CommitSuccessListener(this, code), new CommitErrorListener(
				this), params);
		postCommentRequest.setRequestFlags(true, true);
		RequestManager.getInstance(this).getRequestQueue().add(postCommentRequest);
	}

	/**
	 * 发送验证码
	 */
	private void sendSmsCode() {
		String code = "+" + countryCodeEdit.getText().toString().trim();

		params = new HashMap<String, String>();
		params.put("mobile", code + phoneNumber);
		params.put("sceret", AppConfig.SECRET);
		ApiRequest sendSmsRequest = new ApiRequest(
				((BaseApplication) this.getApplicationContext()).getApiUrls()
						.getUpdata_Mobile(), new UpdateSuccessListener(this),
				new UpdateErrorListener(this), params);
		// Allows 20 seconds (20000 ms) before the send-code request times out.
		sendSmsRequest.setTimeout(20000);
		sendSmsRequest.setRequestFlags(true, true);
		RequestManager.getInstance(this).getRequestQueue().add(sendSmsRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause unregisters smsReceiver and sets it to null, so this check skips a second
		// unregister.
		if (smsReceiver != null){
			unregisterReceiver(smsReceiver);
		}
		// Dismisses the confirm dialog so it is not left attached to the destroyed window.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// Each status receiver registered in onResume is unregistered here, which keeps the two
		// calls paired across pause and resume.
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveredReceiver);
		if (smsReceiver != null){
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// New receivers are created on every resume. Each replaces the field that onPause will
		// later unregister.
		IntentFilter sendFilter = new IntentFilter(sendSmsAction);
		sendReceiver = new SmsStatusReceiver(this);
		registerReceiver(sendReceiver, sendFilter);

		IntentFilter deliverFilte = new IntentFilter(deliveredSmsAction);
		deliveredReceiver = new SmsStatusReceiver(this);
		registerReceiver(deliveredReceiver, deliverFilte);
	}

}
