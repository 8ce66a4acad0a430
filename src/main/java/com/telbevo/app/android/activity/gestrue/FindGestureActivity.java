/*
 * Lets a user who has lost the gesture prove they own the account's phone number by SMS code. The
 * send button checks the country code and number with libphonenumber and compares "+" followed by
 * both with the session username. It then asks the server to send a code, at most three times,
 * after which it shows a dialog with a locally generated six-digit code instead. The next-step
 * button posts the typed code, the number and the session token to the verify endpoint. Two
 * SmsStatusReceiver instances are registered in onResume and unregistered in onPause;
 * registerSmsReceiver adds an SMS_RECEIVED receiver that onPause or onDestroy removes.
 */
package com.telbevo.app.android.activity.gestrue;

import android.app.Dialog;
import android.content.Intent;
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
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.data.ConfigStore;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.config.AppConfig;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.service.SMSBroadcastReceiver;
import com.telbevo.app.android.util.StringUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FindGestureActivity extends BaseFragmentActivity{
	
	FindGestureActivity activity;
	private RelativeLayout backLayout;
	private TextView titleText;
	private ConfigStore userInfo;
	private EditText phoneEdit;
	Button sendCodeButton;
	Button verifyButton;
	EditText codeEdit;
	String phoneNumber;
	private String verifyCode;
	/**
	 * Action strings shared with SmsStatusReceiver, which compares each incoming intent's action
	 * against them.
	 */
	static String smsSendAction = "SMS_SEND_ACTIOIN";  
	static String smsDeliveredAction = "SMS_DELIVERED_ACTION";  
	private SmsStatusReceiver sendReceiver;
	private SmsStatusReceiver deliveredReceiver;
	private EditText countryCodeEdit;
	private Map<String, String> params;
	Dialog dialog;
	SendCodeCountDown countDown;
	String randomCode;
	/**
	 * Guards the next-step button: while it is false a tap only shows a toast.
	 */
	boolean codeSent = false;
	private SMSBroadcastReceiver smsReceiver;
	/**
	 * Counts send requests made from this screen; once it reaches 3 the random-code dialog
	 * replaces further requests.
	 */
	int sendCount;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_find_gesture;
	}

	@Override
	protected void initData() {
		activity = this;
		userInfo = new ConfigStore();
		Intent intent = getIntent();
		String from = intent.getStringExtra("from");
	}

	@Override
	protected void initViews() {
		// Built for a 60000 ms total with 1000 ms ticks.
		countDown  = new SendCodeCountDown(this,60000, 1000);
		titleText = (TextView) findViewById(R.id.title_text);
		backLayout = (RelativeLayout) findViewById(R.id.title_layout);
		phoneEdit = (EditText) findViewById(R.id.find_phone_number);
		codeEdit = (EditText) findViewById(R.id.find_code);
		// Code entry and the next-step button start locked, so a code can be typed and submitted
		// only once they are enabled.
		codeEdit.setFocusable(false);
		sendCodeButton = (Button) findViewById(R.id.find_send_code);		
		sendCodeButton.setOnClickListener(this);
		verifyButton = (Button)findViewById(R.id.find_next_step);
		verifyButton.setOnClickListener(this);
		verifyButton.setEnabled(false);
		titleText.setText(R.string.find_gesture);
		backLayout.setOnClickListener(this);
		countryCodeEdit = (EditText) findViewById(R.id.countryCode);
		// Prefills the country code from the session without its plus sign, e.g. "+44" becomes
		// "44"; with no stored code it falls back to "86".
		if(StringUtils.isNotEmpty(UserSession.getInstance().getCountryCode())){
			countryCodeEdit.setText(""+ UserSession.getInstance().getCountryCode().replace("+",""));
		}else{
			countryCodeEdit.setText("86");
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout:
			finish();
			break;
		case R.id.find_send_code:
			phoneNumber = phoneEdit.getText().toString();
			try {
				String areaCode = countryCodeEdit.getText().toString().trim();
				// Parsing runs before the empty check, so an empty or non-numeric number or
				// country code throws NumberFormatException and lands in the catch, which shows
				// the invalid-number toast.
				PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(PhoneNumberUtil.DEFAULT_METADATA_LOADER);
				PhoneNumber phoneNumber2 = new PhoneNumber();
				phoneNumber2.setCountryCode(Integer.parseInt(areaCode));
				phoneNumber2.setNationalNumber(Long.parseLong((this.phoneNumber.trim())));
				boolean isValid = phoneNumberUtil.isValidNumber(phoneNumber2);
				// tel joins both parts behind a plus, e.g. country "86" and number "12345678" give
				// "+8612345678", the form compared with the session username.
				String tel = "+"+areaCode+ phoneNumber.trim();
				if(phoneNumber.equals("") || phoneNumber==null){
					Toast.makeText(activity, R.string.input_phone_number, Toast.LENGTH_LONG).show();
				}else if(!isValid){
					Toast.makeText(activity, R.string.find_telephone, Toast.LENGTH_LONG).show();
				}else{
					if(tel.equals(UserSession.getInstance().getUsername())){
						//发送验证码
						if(sendCount<3){
							// The button is made unclickable before queueing so a quick second tap
							// cannot resend. sendCount rises when a request is queued, not when it
							// succeeds: taps at counts 0, 1 and 2 send, the fourth valid tap shows
							// the dialog.
							sendCodeButton.setText(R.string.send_code);
							sendCodeButton.setTextColor(Color.rgb(104, 64, 153));
							sendCodeButton.setClickable(false);
							requestPhoneCheck(tel);
							sendCount++;
						}else{
							showVerifyCodeDialog();
						}
					}else{
						Toast.makeText(activity, R.string.user_not_exit, Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(activity, R.string.find_telephone, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.find_next_step:
			// Stored in the field because verifySmsCode reads the code from there.
			verifyCode = codeEdit.getText().toString();
			if(!codeSent){
				Toast.makeText(activity, R.string.send_code_first, Toast.LENGTH_LONG).show();
				break;
			}else{
				if(verifyCode.equals("") || verifyCode==null){
					Toast.makeText(activity, R.string.input_telephone_code, Toast.LENGTH_LONG).show();
				}else{
					verifySmsCode();
					// The button text changes as soon as the request is queued, before any reply
					// arrives.
					verifyButton.setText(R.string.find_gesture_next_step);
				}
			}
			break;
		}
	}

	private void requestPhoneCheck(String tel){
		// params is replaced, not reused; this request carries only username and secret, with no
		// token, and passes false as the first safe-mode argument where the token-bearing requests
		// pass true.
		params = new HashMap<String, String>();
		params.put("username", tel);
		params.put("sceret", AppConfig.SECRET);
		ApiRequest request = new ApiRequest(((BaseApplication)getApplicationContext()).getApiUrls().getFind_Gesturetel(), new SendPhoneSuccessListener(this), new SendPhoneErrorListener(this), params);
		request.setTimeout(20000);
		request.setSafeMode(false, true);
		RequestManager.getInstance(activity).getRequestQueue().add(request);
	}

	private void verifySmsCode(){
		// The country code is read from the field again at verify time, so editing it after
		// sending changes the mobile value; it is also handed to the success listener.
		String areaCode = "+" + countryCodeEdit.getText().toString().trim(); 
		params = new HashMap<String, String>();
		params.put("token", UserSession.getInstance().getToken());
		params.put("username", UserSession.getInstance().getUsername());
		// phoneNumber is the raw text from the last send tap; it is trimmed here to match the
		// number used for sending.
		params.put("mobile", areaCode + phoneNumber.trim());
		params.put("code", verifyCode);
		params.put("sceret", AppConfig.SECRET);
		ApiRequest request = new ApiRequest(((BaseApplication)getApplicationContext()).getApiUrls().getFind_Verify(), new VerifySuccessListener(this,areaCode), new VerifyErrorListener(this), params);
		request.setSafeMode(true, true);
		RequestManager.getInstance(activity).getRequestQueue().add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause unregisters smsReceiver and nulls it, so this check unregisters only a receiver
		// still registered at destroy.
		if(smsReceiver != null){
			unregisterReceiver(smsReceiver);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	

	@Override
	protected void onPause() { 
        // The status receivers are created anew in each onResume and removed here, keeping each
        // registration paired with one resume and pause.
        unregisterReceiver(sendReceiver);  
        unregisterReceiver(deliveredReceiver);
        if(smsReceiver != null){
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
        super.onPause();  
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter sendFilter = new IntentFilter(smsSendAction);  
        sendReceiver = new SmsStatusReceiver(this);  
        registerReceiver(sendReceiver, sendFilter);  
 
        IntentFilter deliveredFilter = new IntentFilter(smsDeliveredAction);  
        deliveredReceiver = new SmsStatusReceiver(this);  
        registerReceiver(deliveredReceiver, deliveredFilter);  
	}

	//发送次数用完后，显示带随机码的对话框
	private void showVerifyCodeDialog() {
		// randomCode keeps the value formatted into the str_random_tip message shown in the
		// dialog.
		randomCode = generateVerifyCode();
		LayoutInflater factory = LayoutInflater.from(activity);
		final View textEntryView = factory.inflate(R.layout.dialog_gesture_voice, null);
		dialog = new Dialog(activity, R.style.MyDialogStyle);
		TextView titolView = (TextView) textEntryView.findViewById(R.id.voice);
		TextView msgView = (TextView)textEntryView.findViewById(R.id.voice_msg);
		titolView.setText(R.string.send_code_again);
		msgView.setText(String.format(getResources().getString(R.string.str_random_tip), randomCode));
		dialog.setCancelable(false);
		dialog.setContentView(textEntryView);
		textEntryView.findViewById(R.id.cancel_voice).setOnClickListener(new DialogCancelListener(this));
		textEntryView.findViewById(R.id.lock_voice).setOnClickListener(new DialogConfirmListener(this));
		dialog.show();
	
	}

	//生成六位随机数
	private String generateVerifyCode() {
		// nextInt(900000) yields 0 to 899999, so adding 100000 gives 100000 to 999999: always six
		// digits, e.g. 0 becomes "100000".
		SecureRandom secureRandom = new SecureRandom();
		int randomPhone = 100000 + secureRandom.nextInt(900000);
		return String.valueOf(randomPhone);
	}

		final void registerSmsReceiver(){
			// Registered for incoming SMS at the highest priority so it gets the broadcast before
			// lower-priority receivers; the code listener is attached right after registration.
			smsReceiver = new SMSBroadcastReceiver();
			final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");  
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(smsReceiver, filter);
			smsReceiver.setListener(new SmsCodeListener(this));
		}


}
