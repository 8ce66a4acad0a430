/*
 * Screen for signing in again by voice or SMS code. initData reads the number, country details,
 * login type and an optional web-auth value from the launching intent, and initViews uses them to
 * show the number and choose the button layout. With type 0 the main button forwards these extras
 * to SendCodeActivity. With type 1 it posts an encrypted login request, and a successful reply
 * rebuilds the local face, voice and Wi-Fi tables, stores the account, and opens
 * LoginVoiceActivity when a voiceprint is registered. The help link opens an action sheet whose
 * choices come back through onItemClick.
 */
package com.telbevo.app.android.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LoginUserBaseBean;
import com.telbevo.app.android.bean.LoginUserBaseForDBBean;
import com.telbevo.app.android.bean.WifiBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.database.WifiDao;
import com.telbevo.app.android.dialog.CallHotlineDialog;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.ActionSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录失败后再次登录界面
 */
public class LoginAgainActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
	private TextView telNumView;
	private Button voiceLoginButton;
	private Context context;
	private String username;
	private String countryCode;
	private String countryName;
	/**
	 * Set only in startVoiceLogin, as the country code joined directly to the username; every
	 * table row written from the login reply is keyed by it.
	 */
	private String account;
	// 从上一个页面传入的登录方式，0 时隐藏短信入口并跳转到验证码页面，1 时发起语音登录
	private int loginType;
	private TelbevoDao loginUserDao;
	/**
	 * Optional; it is passed on to the next screen only when non-empty.
	 */
	private String webAuth;
	private TextView smsLoginView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_again;
	}

	@Override
	protected void initData() {
		context = this;
		skipLock = true;
		AppConstants.activityStack.add(this);
		loginUserDao = new TelbevoDao();
		username = getIntent().getStringExtra("username");
		countryCode = getIntent().getStringExtra("code");
		countryName = getIntent().getStringExtra("countryname");
		// A missing extra defaults to 0, so the screen then behaves as the SMS-code path.
		loginType = getIntent().getIntExtra("type", 0);
		webAuth = getIntent().getStringExtra("webauth");
	}

	@Override
	protected void initViews() {
		setLeftTitle(R.mipmap.back, 0);
		setCenterTitle(R.string.auth_action01);
		findViewById(R.id.activity_title_left).setOnClickListener(this);
		findViewById(R.id.again_login_help).setOnClickListener(this);
		telNumView = (TextView) findViewById(R.id.again_tel_num);
		voiceLoginButton = (Button) findViewById(R.id.btn_login_voice);
		voiceLoginButton.setOnClickListener(this);
		smsLoginView = (TextView) findViewById(R.id.tv_login_sms);
		smsLoginView.setOnClickListener(this);
		// Shown with a space between code and number, while account joins them with none.
		telNumView.setText(countryCode + " " + username);
		// Only type 0 changes the layout; any other value keeps both the voice button and the SMS
		// link visible.
		switch (loginType) {
		case 0:
			smsLoginView.setVisibility(View.GONE);
			voiceLoginButton.setText(R.string.msn_verity);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_voice:
			// A loginType other than 0 or 1 makes the main button do nothing.
			switch (loginType) {
			case 0:
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("code", countryCode);
				bundle.putString("countryname", countryName);
				if (StringUtils.isNotEmpty(webAuth)) {
					bundle.putString("webauth", webAuth);
				}
				startPageWithBundle(SendCodeActivity.class, bundle);
				break;
			case 1:
				// 语音从这里开启
				startVoiceLogin();
				break;
			default:
				break;
			}
			break;
		// Builds the same bundle as the type-0 branch above, so both places must change together.
		case R.id.tv_login_sms:
			Bundle bundle1 = new Bundle();
			bundle1.putString("username", username);
			bundle1.putString("code", countryCode);
			bundle1.putString("countryname", countryName);
			if (StringUtils.isNotEmpty(webAuth)) {
				bundle1.putString("webauth", webAuth);
			}
			startPageWithBundle(SendCodeActivity.class, bundle1);
			break;
		case R.id.again_login_help:
			// The theme is switched before showHelpMenu builds the sheet, so the sheet is created
			// under that style.
			setTheme(R.style.ActionSheetStyleIOS7);
			showHelpMenu();
			break;
		case R.id.activity_title_left:
			finish();
			break;
		}
	}

	/**
	 * 弹出帮助菜单
	 */
	public void showHelpMenu() {
		ActionSheet menuView = new ActionSheet(this);
		// The title slot carries the cancel label; the two buttons become positions 0 and 1 in
		// onItemClick.
		menuView.withTitle(getResources().getString(R.string.cancle));
		menuView.withButtons(getResources().getString(R.string.loss),getResources().getString(R.string.help_centre));
		menuView.withListener(this);
		menuView.withCancelable(true);
		menuView.present();
	}

	/**
	 * 提交登录请求并处理服务器返回结果
	 */
	private void startVoiceLogin() {
		showLoading();
		// For example, code "+1" and username "5550100" give the account "+15550100".
		account = countryCode + username;
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", account);
		params.put("sceret", AppConstants.secretKey);
		params.put("nickname", DeviceUtil.model);
		params.put("name", DeviceUtil.manufacturer);
		params.put("version", DeviceUtil.sdkInt + "");
		params.put("type", DeviceUtil.brand);
		params.put("international", "Android");
		params.put("pubkey", AppPreferences.getInstance().getPublicKey());
		params.put("push_id", "123456");
		String URL = BaseApplication.getUrls().getLogin_First();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response, String decodeKey) {
				handleLoginResponse(response, decodeKey);
			}

			// 分析返回值
			public void handleLoginResponse(JSONObject response,
					String decodeKey) {
				// Loading is dismissed before the reply is parsed, so it is gone whatever path
				// follows.
				hideLoading();
				Logger.errorTagged("登录返回", "received");
				LoginUserBaseBean userperson = JsonParser.fromJson(
						response.toString(), LoginUserBaseBean.class);
				try {
					// Any exception thrown while storing the login result (for example a null
					// voice object from getVoice()) is caught here, printed and shown to the user
					// as an error.
					if ("0".equals(userperson.getFlag())) {
						// 添加人脸key的List表名，做记录
						String face = userperson.getFace();
						FaceDao faceBiz = new FaceDao();
						// Recreating the table first leaves only this login's row. Switch 3 stores
						// mode 2 and wins over face "1", which stores mode 1; otherwise no row is
						// written.
						faceBiz.recreateTable();
						if (userperson.getSwitch() == 3) {
							faceBiz.insertFace(account, "", "", 2);
						} else if ("1".equals(face)) {
							faceBiz.insertFace(account, "", "", 1);
						}

						// 添加声纹key的List表名，做记录
						String voice = userperson.getVoice().voiceid;
						String regid = userperson.getVoice().regid;
						VoiceBiz voiceBiz = new VoiceBiz();
						// Same pattern for voice: switch 4 stores mode 2 even with empty ids,
						// otherwise mode 1 is stored only when both voiceid and regid are
						// non-empty.
						voiceBiz.dropVoiceTable();
						if (userperson.getSwitch() == 4) {
							voiceBiz.addVoice(regid, voice, 2, account);
						} else if (StringUtils.isNotEmpty(voice)&& StringUtils
								.isNotEmpty(regid)) {
							voiceBiz.addVoice(regid, voice, 1, account);
						}
						// 添加WIFI信息
						List<WifiBean> wifiBeans = userperson.getWifi();
						WifiDao wifiBiz = new WifiDao();
						// A null Wi-Fi list leaves the fresh table empty; otherwise each entry
						// becomes one row under the account.
						wifiBiz.recreateTable();
						if (wifiBeans != null) {
							for (WifiBean wifiBean : wifiBeans) {
								wifiBiz.insertWifi(wifiBean.name,
										wifiBean.mac, account, wifiBean.id);
							}
						}

						AppPreferences.getInstance().setCountryCode(
								countryCode);
						AppPreferences.getInstance().setData5(account);
						// The raw tags string is wrapped in a bean and serialized with Gson, so
						// the record stores that JSON object rather than the plain string.
						String tagsString = userperson.getTags();
						LoginUserBaseForDBBean tagsBean2 = new LoginUserBaseForDBBean();
						tagsBean2.setTags(tagsString);
						// 将bean数据变成json
						Gson gson = new Gson();
						tagsString = gson.toJson(tagsBean2);
						loginUserDao.insertRecord(account, "0",
								userperson.getKeys(), tagsString);
						AppPreferences.getInstance().setUserInfo1(
								DeviceUtil.getImei(context));
						// 声纹登录
						if (StringUtils.isNotEmpty(voice)&& StringUtils
								.isNotEmpty(regid)) {
							Intent voiceIntent = new Intent();
							voiceIntent.setClass(context,
									LoginVoiceActivity.class);
							voiceIntent.putExtra("from", 1);
							voiceIntent
									.putExtra("token", userperson.getToken());
							voiceIntent.putExtra("islogin", "login");
							if (StringUtils.isNotEmpty(webAuth)) {
								voiceIntent.putExtra("webauth", webAuth);
							}
							startActivity(voiceIntent);
						}
					} else {
						Toast.makeText(
								context,
								ErrorMessages.errorMessages.get(userperson
										.getError_code()),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Wrapping the exception in a VolleyError lets the same toaster report storage
					// failures and network failures.
					ErrorToaster.showError(new VolleyError(e));
				}

			}
		};
		// 请求错误的监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure also clears the loading indicator, so the user can press the
				// button again.
				hideLoading();
				ErrorToaster.showError(error);

			}
		};

		EncryptedSignedRequest request = new EncryptedSignedRequest(URL,
				listener, errorListener, params);
		// Parameters are encrypted before queuing. Volley delivers both listener callbacks on the
		// main thread, which the toast and activity calls above depend on.
		request.encryptParams(true, true);
		RequestManager.getInstance(context).getRequestQueue().add(request);
	}

	@Override
	public void onItemClick(int itemPosition) {
		// The positions follow the order given to withButtons in showHelpMenu: 0 is the loss item and
		// 1 is the help centre, so both places must be changed together.
		switch (itemPosition){
			case 0:
				CallHotlineDialog.show(this);
				break;
			case 1:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url;
				// The locale decides which of the two help pages the browser opens.
				if(DeviceUtil.isChineseLocale(this)){
					content_url = Uri.parse("https://www.help-cn.example/help");
				}else {
					content_url = Uri.parse("https://www.help-global.example/help");
				}

				intent.setData(content_url);
				startActivity(intent);
				break;
		}
	}
}
