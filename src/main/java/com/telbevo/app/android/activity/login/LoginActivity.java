/*
 * Runs a phone-number entry screen that checks the number, fetches a server public key and asks
 * the server how that number should proceed. Each onResume asks for the phone-state permission on
 * API 23 and up, creates seed1 once, regenerates keys and starts an asynchronous key fetch that
 * stores data1. A login tap needs the agreement checkbox. It sends code plus number at once if
 * data1 is set; otherwise it sets loginPending, and the key fetch's success handler finishes the
 * login. The server flag picks LoginAgainActivity or a confirm dialog leading to SendCodeActivity.
 * The number, code, countryName and optional webAuth are forwarded in a Bundle.
 */
package com.telbevo.app.android.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.webview.WebviewActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.bean.GetpubkeyBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.dialog.CallHotlineDialog;
import com.telbevo.app.android.dialog.MessageDialog;
import com.telbevo.app.android.listener.DialogListener;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.encrypt.RsaKeyGenerator;
import com.telbevo.app.android.permissions.LoginPermissions;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.HttpConfig;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.ActionSheet;
import permissions.dispatcher.PermissionRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so the help menu built by showHelpMenu reports its
 * choice back to onItemClick here.
 */
public class LoginActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
	private EditText phoneEdit;
	private Button loginButton;
	private TextView helpText, agreementText;
	private CheckBox agreeCheckBox;
	private TextView countryCodeText;
	private ImageView countryBanner;
	private MessageDialog loginDialog;
	private Context context;
	/**
	 * Holds the code text as displayed, with its leading "+", for example "+86"; it is captured on
	 * a login tap and read again by showLoginDialog.
	 */
	private String countryCode;
	private String phoneNumber;
	/**
	 * Starts from the locale default and is replaced by the country picker's result;
	 * onActivityResult compares against it to decide whether to clear the typed number.
	 */
	private String countryName;
	private LinearLayout countryCodeLayout;
	/**
	 * Keeps a second confirm dialog from stacking on the first while one is open; both dialog
	 * buttons clear it.
	 */
	private boolean dialogShowing = false;
	/**
	 * Set to 1 when a login tap found no stored public key; requestPublicKey's success handler
	 * checks it and resets it to 0.
	 */
	private int loginPending;
	/**
	 * Null when the starting intent has no "webauth" extra; it is forwarded to the next screen
	 * only when StringUtils.isNotEmpty accepts it.
	 */
	private String webAuth;
	

	@Override
	protected int getLayoutId() {

		return R.layout.activity_login;
	}

	@Override
	protected void initData() {
		skipLock = true;
		context = this;
		// Registers this instance in the shared AppConstants.activityStack list.
		AppConstants.activityStack.add(this);
		webAuth = getIntent().getStringExtra("webauth");
	}

	@Override
	protected void initViews() {
		countryCodeText = (TextView) findViewById(R.id.login_tv_country_code);
		countryBanner = (ImageView) findViewById(R.id.img_country_banner);
		phoneEdit = (EditText) findViewById(R.id.tel_num_edit);
		loginButton = (Button) findViewById(R.id.login_login_but);
		helpText = (TextView) findViewById(R.id.login_help);
		agreementText = (TextView) findViewById(R.id.agren_telbevo);
		// The button starts disabled in its muted style; phoneWatcher enables it once the typed
		// number passes validation.
		loginButton.setBackgroundResource(R.drawable.login_butnormal_layout);
		loginButton.setTextColor(Color.parseColor("#A88CB8"));
		loginButton.setOnClickListener(this);
		loginButton.setEnabled(false);
		agreeCheckBox = (CheckBox) findViewById(R.id.login_checkBox);
		helpText.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		phoneEdit.addTextChangedListener(phoneWatcher);

		// 获取国家名字和图片
		if (DeviceUtil.isChineseLocale(this)) {
			countryName = "中国";
			countryBanner.setBackgroundResource(R.mipmap.china);
			countryCodeText.setText("+86");

		} else {
			countryName = "United States";
			countryBanner
					.setBackgroundResource(R.mipmap.united_states_of_america);
			countryCodeText.setText("+1");
		}
		countryCodeLayout = (LinearLayout) findViewById(R.id.ll_country_code);
		countryCodeLayout.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The permission request repeats on every resume; its outcome comes back through
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LoginPermissions.requestPhoneStatePermission(LoginActivity.this);
		}
		// 首次生成随机数种子并加密保存
		if ("".equals(AppPreferences.getInstance().getSeed1())) {
			String stringRandom = PasswordGenerator.generateRandomString();
			String jiamiMethod = TelbevoString.encryptMethod(stringRandom);
			AppPreferences.getInstance().setSeed1(jiamiMethod);
		}

		// Keys are regenerated before the fetch starts. The fetch is asynchronous, so a tap made
		// right after resume may still find data1 empty and go through loginPending.
		generateRsaKeys();
		requestPublicKey();
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.ll_country_code:
			// The country picker and the login button both require the agreement checkbox; when it
			// is unchecked, a toast is the only effect.
			if (!agreeCheckBox.isChecked()) {
				showToastRes(R.string.telbevo_profile);
				return;
			} else {
				// Request code 100. onActivityResult tests the result code for 100, not this
				// request code.
				startPageForCode(SelectCountryCodeActivity.class, 100);
			}
			break;

		case R.id.login_login_but:
			if (!agreeCheckBox.isChecked()) {
				showToastRes(R.string.telbevo_profile);
				return;
			} else {
				// The code is read with its "+" kept, so it reaches the username parameter as, for
				// example, "+1".
				countryCode = countryCodeText.getText().toString().trim();
				phoneNumber = phoneEdit.getText().toString().trim();
				// If no public key is stored yet, login is deferred: loginPending records the tap
				// and the fresh fetch starts login once it succeeds.
				if(StringUtils.isNotEmpty(AppPreferences.getInstance().getData1())){
					login(countryCode, phoneNumber);
				}else{
					loginPending = 1;
					requestPublicKey();
				}
			}
			break;

		case R.id.login_help:
			setTheme(R.style.ActionSheetStyleIOS7);
			showHelpMenu();
			break;

		case R.id.agren_telbevo:
			startPage(WebviewActivity.class);
			break;

		default:
			break;
		}
	}
	/**
	 * Builds a cancelable action sheet with two extra buttons; the tapped position is delivered to
	 * onItemClick.
	 */
	public void showHelpMenu() {
		ActionSheet menuView = new ActionSheet(this);
		menuView.withTitle(getResources().getString(R.string.cancle));
		menuView.withButtons(getResources().getString(R.string.loss),
				getResources().getString(R.string.help_centre));

		menuView.withListener(this);
		menuView.withCancelable(true);
		menuView.present();
	}

	@Override
	public void onItemClick(int itemPosition) {
		// Position 0 is the first extra button (loss hotline), position 1 the help centre, in the
		// order added by showHelpMenu.
		switch (itemPosition) {
		case 0:
			CallHotlineDialog.show(this);
			break;
		case 1:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			String url;
			// The locale chooses which of two help pages opens. An implicit VIEW intent hands the
			// URL to whatever app handles it.
			if (DeviceUtil.isChineseLocale(this)) {
				url = "https://www.yangcong.com/help";
			} else {
				url = "https://www.telbevo.com/help";
			}
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Re-validates the whole text on every change and toggles the button between its enabled style
	 * and its muted, disabled style.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (StringUtils.isNotEmpty(s.toString())) {
				String code = countryCodeText.getText().toString()
						.replace("+", "").trim();
				// When the code text is empty after stripping "+", the button keeps whatever state
				// it already had.
				if (StringUtils.isNotEmpty(code)) {
					try {

						PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil
								.getInstance();
						Phonenumber.PhoneNumber phoneNumb = new Phonenumber.PhoneNumber();
						phoneNumb.setCountryCode(Integer.parseInt(code));
						// Long.parseLong throws on non-digit text or on values beyond the long
						// range; the catch below then disables the button.
						phoneNumb.setNationalNumber(Long.parseLong(s
								.toString()));
						// For code 86 only AppConstants.phonePattern is matched against the raw
						// text; the PhoneNumber built above is not consulted in this branch.
						if ("86".equals(code)) {
							if (s.toString().matches(
									AppConstants.phonePattern)) {
								hideKeyboard(LoginActivity.this);
								loginButton.setEnabled(true);
								loginButton.setTextColor(Color.WHITE);
								loginButton.setBackgroundResource(R.drawable.login_but_layout);
							} else {
								loginButton
										.setBackgroundResource(R.drawable.login_butnormal_layout);
								loginButton.setEnabled(false);
								loginButton.setTextColor(Color
										.parseColor("#A88CB8"));
							}
						} else {
							// Every other code is checked with libphonenumber's isValidNumber on
							// the country code and national number pair.
							if (phoneNumberUtil.isValidNumber(phoneNumb)) {
								// The keyboard is hidden each time a change leaves the number
								// valid.
								hideKeyboard(LoginActivity.this);
								loginButton.setEnabled(true);
								loginButton.setTextColor(Color.WHITE);
								loginButton.setBackgroundResource(R.drawable.login_but_layout);
							} else {
								loginButton
										.setBackgroundResource(R.drawable.login_butnormal_layout);
								loginButton.setEnabled(false);
								loginButton.setTextColor(Color
										.parseColor("#A88CB8"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						loginButton
								.setBackgroundResource(R.drawable.login_butnormal_layout);
						loginButton.setEnabled(false);
						loginButton.setTextColor(Color.parseColor("#A88CB8"));
					}
				}

			} else {
				loginButton
						.setBackgroundResource(R.drawable.login_butnormal_layout);
				loginButton.setEnabled(false);
				loginButton.setTextColor(Color.parseColor("#A88CB8"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Generates keys and stores AppConstants.extraValueD and extraValueE as
	 * data2 and data3; it runs on every resume before the key fetch.
	 */
	private void generateRsaKeys(){
		RsaKeyGenerator rsaEncrypt = new RsaKeyGenerator();
		rsaEncrypt.generateKeys();
		AppPreferences.getInstance().setData2(AppConstants.extraValueD
				.toString());
		AppPreferences.getInstance().setData3(AppConstants.extraValueE
				.toString());
	}

	/**
	 * Fetches the server public key with no parameters and with caching turned off, so each call
	 * reaches the network.
	 */
	private void requestPublicKey() {

		String getpubkey = BaseApplication.getUrls().getGetpubkey();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response, String mydecodekey) {

				GetpubkeyBean pubkeyres = JsonParser.fromJson(response.toString(), GetpubkeyBean.class);
				// Each successful fetch overwrites any key stored earlier.
				AppPreferences.getInstance().setData1(pubkeyres.pubkey);
				// loginPending is set only by a login tap made before a key was stored; it is
				// reset here, so only the key fetch that follows the tap starts the login.
				if(loginPending == 1){
					loginPending = 0;
					login(countryCode,phoneNumber);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorToaster.showError(error);
			}
		};
		EncryptedSignedRequest pubkeyRequest;
		pubkeyRequest = new EncryptedSignedRequest(getpubkey, successListener,
				errorListener, null);
		pubkeyRequest.setShouldCache(false);
		RequestManager.getInstance(context).getRequestQueue().add(pubkeyRequest);
	}

	// 检查手机号是否存在
	private void login(String code,String phoneNum) {
		showLoading();
		HttpConfig.initialize();
		HashMap<String, String> map = new HashMap<String, String>();
		// Concatenates the displayed code and the trimmed input: "+1" and "2025550123" give
		// "+12025550123".
		map.put("username", code + phoneNum);
		map.put("sceret", AppConstants.secretKey);
		String get_Biology = BaseApplication.getUrls().getGet_Biology();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response, String mydecodekey) {
				RegistUserBean userperson = JsonParser.fromJson(
						response.toString(), RegistUserBean.class);
				hideLoading();
				Logger.debug("TAG", "flag-------->" + userperson.flag);
				// "0" and any flag other than "2" both open LoginAgainActivity. Only the "0"
				// bundle carries type 1, and "2" opens the confirm dialog instead.
				if (userperson.flag.equals("0")) {						
					Bundle bundle = new Bundle();
					// These values are read from the views when the response arrives, not from the
					// fields captured at tap time.
					bundle.putString("username", phoneEdit.getText().toString()
							.trim());
					bundle.putString("code", countryCodeText.getText()
							.toString().trim());
					bundle.putString("countryname", countryName);
					bundle.putInt("type", 1);
					if(StringUtils.isNotEmpty(webAuth)){
						bundle.putString("webauth", webAuth);
					}
					startPageWithBundle(LoginAgainActivity.class, bundle);
				} else if (userperson.flag.equals("2")) {
					showLoginDialog();

				} else {
					Bundle bundle = new Bundle();
					bundle.putString("username", phoneEdit.getText().toString()
							.trim());
					bundle.putString("code", countryCodeText.getText()
							.toString().trim());
					bundle.putString("countryname", countryName);
					if(StringUtils.isNotEmpty(webAuth)){
						bundle.putString("webauth", webAuth);
					}
					startPageWithBundle(LoginAgainActivity.class, bundle);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed check hides the loading indicator, reports the error and restores the
				// enabled look of the button.
				hideLoading();
				ErrorToaster.showError(error);
				loginButton.setEnabled(true);
				loginButton.setTextColor(Color.WHITE);
				loginButton.setBackgroundResource(R.drawable.login_but_layout);
			}
		};
		EncryptedSignedRequest checkUserRequest;
		checkUserRequest = new EncryptedSignedRequest(get_Biology,
				successListener, errorListener, map);
		checkUserRequest.encryptParams(false, true);
		checkUserRequest.setTimeout(20000);
		RequestManager.getInstance(context).getRequestQueue()
				.add(checkUserRequest);
	}

	/**
	 * Does nothing while the activity is finishing or a dialog from this method is already open.
	 */
	private void showLoginDialog() {
		if (!isFinishing() && !dialogShowing) {
			dialogShowing = true;
			// Only the button's look is muted here; its enabled state is left as it was.
			loginButton.setBackgroundResource(R.drawable.login_butnormal_layout);
			loginButton.setTextColor(Color.parseColor("#A88CB8"));
			countryCode = countryCodeText.getText().toString().trim();
			loginDialog = new MessageDialog(this);
			loginDialog.setIcon(R.mipmap.img_first_login);
			loginDialog.setTitle(getString(R.string.login_dialog_title));
			loginDialog.setContent(getString(R.string.login_dialog_content));
			// Only +86 numbers get StringUtils.formatPhone; other codes are shown as typed.
			if ("+86".equals(countryCode)) {
				loginDialog.setPhoneNumber(countryCode + " "
						+ StringUtils.formatPhone(phoneNumber));
			} else {
				loginDialog.setPhoneNumber(countryCode + " " + phoneNumber);
			}
			loginDialog.setCancelText(getString(R.string.login_no_logup));
			loginDialog.setAgreeText(getString(R.string.login_dialog_agree));
			// Both callbacks dismiss the dialog, restore the button and clear dialogShowing. Only
			// confirm moves on to SendCodeActivity, using the phoneNumber captured at tap time.
			loginDialog.show(new DialogListener() {
				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
					loginButton.setEnabled(true);
					loginButton.setTextColor(Color.WHITE);
					loginButton
							.setBackgroundResource(R.drawable.login_but_layout);
					dialogShowing = false;
				}

				@Override
				public void onConfirm(Dialog dialog) {
					dialog.dismiss();
					loginButton.setEnabled(true);
					loginButton.setTextColor(Color.WHITE);
					loginButton
							.setBackgroundResource(R.drawable.login_but_layout);
					dialogShowing = false;
					Bundle bundle = new Bundle();
					bundle.putString("username", phoneNumber);
					bundle.putString("code", countryCode);
					bundle.putString("countryname", countryName);

					if(StringUtils.isNotEmpty(webAuth)){
						bundle.putString("webauth", webAuth);
					}
					startPageWithBundle(SendCodeActivity.class, bundle);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Strips "+" and adds it back on display, so a returned "44" or "+44" both show as "+44".
		if (resultCode == 100 && data != null) {
			String code = data.getStringExtra("code").replace("+", "");
			String countryname_return = data.getStringExtra("country_name");
			// 如果成功 切换国家 清空输入框
			if (!countryName.equals(countryname_return)) {
				countryName = countryname_return;
				phoneEdit.setText("");
				loginButton.setEnabled(false);
				loginButton.setTextColor(Color.parseColor("#A88CB8"));
			}
			countryCodeText.setText("+" + code);
			countryBanner.setImageDrawable(findCountry(countryname_return).jack);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scans the application's country list linearly without stopping early, so with duplicate
	 * names the last match wins. A null or empty name, or no match, returns null.
	 */
	public CountryBean findCountry(String name) {
		CountryBean bean = null;
		if (StringUtils.isEmpty(name)){
			return bean;
		}else{
			BaseApplication appContext = (BaseApplication) getApplication();
			List<CountryBean> countries = appContext.getCountries();
			for (CountryBean countryBean : countries) {
				if (countryBean.countryName.equals(name)) {
					bean = countryBean;
				}
			}
		}
		return bean;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the request code and grant results to LoginPermissions, which decides which
		// onPhoneState or rationale method runs.
		LoginPermissions.handlePhoneStatePermissionResult(LoginActivity.this ,requestCode, grantResults);
	}

	/**
	 * onPhoneStateGranted stores the DeviceUtil device id as userInfo1; onPhoneStateDenied and
	 * onPhoneStateNeverAskAgain overwrite the same key with DeviceUtil.getImei, so the last call wins.
	 */
	public void onPhoneStateGranted() {
		String deviceNum = DeviceUtil.getImei(this);
		AppPreferences.getInstance().setUserInfo1(deviceNum);
	}

	/**
	 * Shows the rationale dialog; the user's choice resumes or cancels the pending permission
	 * request.
	 */
	public void showTelRationale(final PermissionRequest request) {
		showPermissionDialog(R.string.permission_tel_rationale,request);
	}

	public void onPhoneStateDenied() {
		String IMEI = DeviceUtil.getImei(this);
		AppPreferences.getInstance().setUserInfo1(IMEI);
	}

	public void onPhoneStateNeverAskAgain() {
		String IMEI = DeviceUtil.getImei(this);
		AppPreferences.getInstance().setUserInfo1(IMEI);
	}
	/**
	 * The dialog cannot be dismissed without a button, so each showing ends in exactly one call to
	 * proceed or cancel.
	 */
	private void showPermissionDialog(int messageResId, final PermissionRequest request) {
		// request.proceed() 继续接下来操作
		// request.cancel() 拒绝
		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				})
				.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.cancel();
					}
				})
				.setCancelable(false)
				.setMessage(messageResId)
				.show();
	}
}
