/*
 * Drives the SMS verification step of login. On opening it asks the server to send a code to the
 * number passed in the intent, counts successful sends, runs a 60-second countdown on the resend
 * button, and can fill the code from an incoming SMS. Once the code field holds six characters the
 * login button is enabled, and login posts the code with device details. A successful reply is
 * stored in the face, voice, wifi and user tables and in preferences, and it decides the next
 * page. After three server sends, the resend button instead shows a dialog with a random code that
 * the phone sends as an outgoing SMS; the sent and delivered broadcasts of that SMS open
 * LoadingActivity, and their receivers live only between onResume and onPause.
 */
package com.telbevo.app.android.activity.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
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
import com.google.gson.Gson;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.auth.WebAuthActivity;
import com.telbevo.app.android.activity.broadcastreceiver.SMSBroadcastReceiver;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.gesture.RegistGestrueActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.bean.LoginUserBaseBean;
import com.telbevo.app.android.bean.LoginUserBaseForDBBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.bean.WifiBean;
import com.telbevo.app.android.dialog.CallHotlineDialog;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.database.WifiDao;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.permissions.SendCodePermissions;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.ActionSheet;
import permissions.dispatcher.PermissionRequest;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description:验证页面
 */
public class SendCodeActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
    /**
     * Two instances of one receiver class, one per action. They are created and registered in
     * onResume and unregistered in onPause, so both fields are replaced on every resume.
     */
    private mServiceReceiver sendReceiver;
    private mServiceReceiver deliveredReceiver;
    /**
     * These action strings are shared by the PendingIntents in confirmSendCode and the
     * IntentFilters in onResume, and the two must match for the sent and delivered results to
     * arrive.
     */
    private static String SEND_ACTION = "SMS_SEND_ACTIOIN";
    private static String DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    private Context context;
    private EditText phoneEdit, codeEdit;
    private TextView sendCodeButton;
    private TextView countryCodeView;
    private String username;
    /**
     * Counts server sends whose reply flag was "0", including the one made when the page opens. At
     * exactly 3 the resend button switches to the outgoing-SMS dialog. confirmSendCode does not
     * raise the count, so it stays at 3 from then on.
     */
    private int sendCount = 0;
    private Button loginButton;
    private ImageView countryBannerView;
    private String countryName;
    private String countryCode;
    private ResendTimer resendTimer;
    private TelbevoDao loginUserDao;
    private String telCode;
    /**
     * Country code followed by the local number; for example, "86" and "123" give "86123". It is
     * used as the key for every row stored after login.
     */
    private String fullUsername;
    private String webAuthFrom;
    /**
     * Random code made in confirmSendCode. It goes into the outgoing SMS text and is passed to
     * LoadingActivity from either broadcast branch.
     */
    private String sendVerifyCode;
    /**
     * Non-null only while the incoming-SMS listener is registered. onPause unregisters it and sets
     * it back to null.
     */
    private SMSBroadcastReceiver smsReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_code;
    }

    @Override
    protected void initData() {
        // Reads the number, country code, country name and the optional webauth marker from the
        // starting intent. These values drive both the first send in initViews and the login
        // request.
        context = this;
        AppConstants.activityStack.add(this);
        skipLock = true;
        username = getIntent().getStringExtra("username");
        countryCode = getIntent().getStringExtra("code");
        countryName = getIntent().getStringExtra("countryname");
        webAuthFrom = getIntent().getStringExtra("webauth");
        loginUserDao = new TelbevoDao();

    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.msn_verity);
        findViewById(R.id.activity_title_left).setOnClickListener(this);
        countryCodeView = (TextView) findViewById(R.id.tv_sendcode_country_code);
        countryBannerView = (ImageView) findViewById(R.id.img_country_banner);
        phoneEdit = (EditText) findViewById(R.id.tel_num_edit);
        codeEdit = (EditText) findViewById(R.id.code_vierty_edite);
        sendCodeButton = (TextView) findViewById(R.id.send_code_but);
        loginButton = (Button) findViewById(R.id.login_login_but);
        findViewById(R.id.login_help).setOnClickListener(this);
        // The login button starts disabled with the pale style. codeWatcher enables it once the
        // code has six characters, and a failed send enables it as well.
        loginButton.setBackgroundResource(R.drawable.login_butnormal_layout);
        loginButton.setTextColor(Color.parseColor("#A88CB8"));
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(false);
        countryCodeView.setText(countryCode);
        countryBannerView.setImageDrawable(findCountryByName(countryName).jack);
        phoneEdit.setText(username);
        // The number comes from the previous page and can't be edited here, so every resend and
        // the login use the same number.
        phoneEdit.setEnabled(false);
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        codeEdit.addTextChangedListener(codeWatcher);
        // A code is requested as soon as the views are ready, so the first send needs no tap and
        // already counts toward sendCount.
        checkUserAndSendCode(countryCode, username);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so SMS sent or delivered
        // results are only handled while the page is in the foreground.
        IntentFilter mFilter01 = new IntentFilter(SEND_ACTION);
        sendReceiver = new mServiceReceiver();
        registerReceiver(sendReceiver, mFilter01);
        IntentFilter mFilter011 = new IntentFilter(DELIVERED_ACTION);
        deliveredReceiver = new mServiceReceiver();
        registerReceiver(deliveredReceiver, mFilter011);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.login_login_but:
                // The trimmed code is kept in telCode because login reads it from this field
                // rather than taking a parameter.
                telCode = codeEdit.getText().toString().trim();
                login();
                break;
            case R.id.login_help :
                // The action-sheet style is applied to the activity before the sheet is built.
                setTheme(R.style.ActionSheetStyleIOS7);
                showHelpMenu();
                break;
            case R.id.send_code_but:
                // After three successful server sends, taps go to the outgoing-SMS dialog instead
                // of making another server request.
                if(sendCount == 3){
                    confirmSendCode();
                }else {
                    checkUserAndSendCode(countryCode, phoneEdit.getText().toString().trim());
                }
                break;
            case R.id.activity_title_left:
                finish();
                break;
        }
    }

    /**
     * 根据国家名字找到国家实体
     */
    public CountryBean findCountryByName(String name) {
        // Scans every country without stopping, so with duplicate names the last match wins. An
        // empty name or no match yields null.
        CountryBean tempBean = null;
        if (StringUtils.isEmpty(name))
            return tempBean;
        for (CountryBean Country : ((BaseApplication) getApplication()).getCountries()) {
            if (Country.countryName.equals(name)) {
                tempBean = Country;
            }
        }
        return tempBean;
    }

    /**
     * Shows the help action sheet
     */
    public void showHelpMenu() {
        // The button order here fixes the indexes that onItemClick receives. The title slot
        // carries the cancel text.
        ActionSheet menuView = new ActionSheet(this);
        menuView.withTitle(getResources().getString(R.string.cancle));
        menuView.withButtons(getResources().getString(R.string.loss), getResources().getString(R.string.help_centre));
        menuView.withListener(this);
        menuView.withCancelable(true);
        menuView.present();
    }


    /**
     * 登录按钮触发
     */
    private void login() {
        showLoading();
        // Uses username from the intent rather than the phone field; the field holds the same
        // value because it is not editable.
        fullUsername = countryCode + username;
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", fullUsername);
        map.put("sceret", AppConstants.secretKey);
        map.put("telcode", telCode);
        map.put("nickname", DeviceUtil.model);
        map.put("name", DeviceUtil.manufacturer);
        map.put("version", DeviceUtil.sdkInt + "");
        map.put("type", DeviceUtil.brand);
        map.put("international", "Android");
        map.put("pubkey", AppPreferences.getInstance().getData2());
        map.put("push_id", "123456");
        final String APIClassURL = BaseApplication.getUrls().getLogin_First();
        Response.Listener mySuccessListener = new Response.Listener() {

            @Override
            public void onResponse(Object o, String mydecodekey) {
                handleResponse((JSONObject) o, mydecodekey);
            }

            public void handleResponse(JSONObject response, String mydecodekey) {
                // A flag of "0" means success. Any other flag shows the message mapped from
                // error_code, and nothing is stored.
                hideLoading();
                LoginUserBaseBean userperson = JsonParser.fromJson(response.toString(), LoginUserBaseBean.class);
                try {
                    if ("0".equals(userperson.getFlag())) {
                        //人脸
                        String face = userperson.getFace();
                        FaceDao faceBiz = new FaceDao();
                        // The face table is recreated before any insert. A switch of 3 stores the
                        // face row with state 2; otherwise a face value of "1" stores state 1. If
                        // neither holds, no face row is added.
                        faceBiz.recreateTable();
                        if (userperson.getSwitch() == 3) {

                            faceBiz.insertFace(fullUsername, "", "", 2);
                        } else if ("1".equals(face)) {
                            faceBiz.insertFace(fullUsername, "", "", 1);
                        }
                        //声纹
                        String voice = userperson.getVoice().voiceid;
                        String regid = userperson.getVoice().regid;
                        VoiceBiz voiceBiz = new VoiceBiz();
                        voiceBiz.dropVoiceTable();
                        if (userperson.getSwitch() == 4) {
                            voiceBiz.addVoice(regid, voice, 2, fullUsername);
                        } else if (StringUtils.isNotEmpty(voice) && StringUtils.isNotEmpty(regid)) {
                            voiceBiz.addVoice(regid, voice, 1, fullUsername);
                        }
                        //wifi
                        List<WifiBean> wifiBeans = userperson.getWifi();
                        WifiDao wifiBiz = new WifiDao();
                        wifiBiz.recreateTable();
                        if(wifiBeans != null){
                            for(WifiBean wifiBean : wifiBeans){
                                wifiBiz.insertWifi(wifiBean.name, wifiBean.mac, fullUsername, wifiBean.id);
                            }
                        }
                        AppPreferences.getInstance().setCountryCode(countryCode);
                        AppPreferences.getInstance().getCountryCode();
                        //保存用户名
                        AppPreferences.getInstance().setData5(fullUsername);
                        //保存返回的信息（包括秘钥和标签）
                        LoginUserBaseForDBBean loginUserBaseForDBBean = new LoginUserBaseForDBBean();
                        loginUserBaseForDBBean.setTags(userperson.getTags());
                        Gson gson = new Gson();
                        String localjson = gson.toJson(loginUserBaseForDBBean);
                        loginUserDao.insertRecord(fullUsername, "0", userperson.getKeys(), localjson);
                        // A gesture value of "YES" skips gesture registration and opens the next
                        // page. Any other value opens RegistGestrueActivity with the full username
                        // and the webauth marker, if one is set.
                        if (userperson.getGesture().equals("YES")) {
                            //如果用户已经注册过手势
                            AppPreferences.getInstance().setUserInfo2(DeviceUtil.getImei(context));
                            AppPreferences.getInstance().setData4(userperson.getToken());
                            // When no network is reported, the switch decides the page: 3 opens
                            // face verification, 4 opens voice identification, and any other value
                            // opens MainActivity. With a network, MainActivity opens unless the
                            // webauth marker is set. A marker other than "webauth" opens no page
                            // before finish().
                            if (!NetWorkUtil.isNetworkAvailable(context)) {
                                if (StringUtils.isNotEmpty(webAuthFrom)) {
                                    if ("webauth".equals(webAuthFrom)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("webauth", webAuthFrom);
                                        startPageWithBundle(WebAuthActivity.class, bundle);
                                    }
                                } else {
                                    /**
                                     *@description 根据后台返回的switch开关，
                                     * 3跳转至人脸识别界面，4跳至声纹界面。
                                     *
                                     */
                                    if (userperson.getSwitch() == 3) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("facenum", 1);
                                        bundle.putString("from","welcome");
                                        startPageWithBundle(FaceDetectionVertifyActivity.class, bundle);
                                    } else if (userperson.getSwitch() == 4) {
                                        Intent i = new Intent();
                                        i.setClass(context, VoiceIdentifyActivity.class);
                                        i.putExtra("from", 1);
                                        i.putExtra("fromPage", "recognition");
                                        startActivity(i);
                                    } else {
                                        startPage(MainActivity.class);
                                    }
                                }
                            } else {
                                if (StringUtils.isNotEmpty(webAuthFrom)) {
                                    if ("webauth".equals(webAuthFrom)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("webauth", webAuthFrom);
                                        startPageWithBundle(WebAuthActivity.class, bundle);
                                    }
                                } else {
                                    startPage(MainActivity.class);
                                }
                            }
                            finish();
                        } else {
                            Intent i = new Intent();
                            i.setClass(context, RegistGestrueActivity.class);
                            //保存token
                            AppPreferences.getInstance().setData4(userperson.getToken());
                            i.putExtra("username", fullUsername);
                            i.putExtra("from", "login");
                            if (StringUtils.isNotEmpty(webAuthFrom)) {
                                i.putExtra("webauth", webAuthFrom);
                            }
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Toast.makeText(context, ErrorMessages.errorMessages.get(userperson.getError_code()), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorToaster.showError(new VolleyError(e));
                }
            }
        };
        Response.ErrorListener myErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                ErrorToaster.showError(volleyError);
            }
        };
        // The request is only queued here. The result arrives later through the two listeners,
        // each of which hides the loading indicator itself.
        EncryptedSignedRequest myReq = new EncryptedSignedRequest(APIClassURL, mySuccessListener, myErrorListener, map);
        myReq.encryptParams(true, true);
        RequestManager.getInstance(context).getRequestQueue().add(myReq);
    }

    /**
     * 检查用户是否存在,并且发送短信
     */
    private void checkUserAndSendCode(String code, String phonenum) {
        // Sends the full username built from the passed-in code and number, so the resend path can
        // supply the same values the page opened with.
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", code + phonenum);
        map.put("sceret", AppConstants.secretKey);
        String APIClassURL = BaseApplication.getUrls().getLogin_Mobile();

        Response.Listener mySuccessListener = new Response.Listener() {

            @Override
            public void onResponse(Object o, String mydecodekey) {
                handleResponse((JSONObject) o, mydecodekey);
            }

            public void handleResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                RegistUserBean userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // On success the count rises, the resend button loses focus and the 60-second
                // countdown starts.
                if (userperson.flag.equals("0")) {
                    sendCount = sendCount + 1;
                    sendCodeButton.setFocusable(false);
                    startResendTimer();
                    // On API 23 and above the incoming-SMS receiver is not registered here;
                    // registerSmsReceiver is reached from onSmsPermissionGranted instead.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                        SendCodePermissions.requestSmsPermission(SendCodeActivity.this);
                    }else{
                        registerSmsReceiver();
                    }
                } else {
                    Toast.makeText(context, ErrorMessages.errorMessages.get(userperson.error_code), Toast.LENGTH_LONG).show();
                    // Even when the send fails, the login button is enabled, so a code the user
                    // already has can still be submitted.
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(Color.WHITE);
                    loginButton.setBackgroundResource(R.drawable.login_but_layout);
                }
            }
        };

        Response.ErrorListener myErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                ErrorToaster.showError(volleyError);
                loginButton.setEnabled(true);
                loginButton.setTextColor(Color.WHITE);
                loginButton.setBackgroundResource(R.drawable.login_but_layout);
            }
        };
        EncryptedSignedRequest myReq = new EncryptedSignedRequest(APIClassURL, mySuccessListener, myErrorListener, map);
        myReq.encryptParams(false, true);
        // Allows 20 * 1000 = 20000 ms before the error listener runs.
        myReq.setTimeout(20 * 1000);
        RequestManager.getInstance(context).getRequestQueue().add(myReq);
    }

    /**
     * 发送成功后开计时器
     */
    private void startResendTimer(){
        // Runs for 60000 ms with a tick every 1000 ms. onTick keeps the button disabled and shows
        // the seconds left, and onFinish re-enables it.
        resendTimer = new ResendTimer(60000, 1000);
        resendTimer.start();
    }

    /**
     * 注册短信广播接收器
     */
    private void registerSmsReceiver(){
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver among the first ordered receivers of the SMS
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
        smsReceiver.setSmsCodeListener(new SMSBroadcastReceiver.SmsCodeListener() {
            @Override
            public void onSmsReceived(String smsContent) {
                // Takes the six characters at indexes 9 to 14, so the code must sit at that fixed
                // position in the body. A body shorter than 15 characters throws.
                String code = smsContent.substring(9,15);
                codeEdit.setText(code);
                // Setting six characters triggers codeWatcher, which enables the login button. The
                // field and the resend button are then locked.
                codeEdit.setFocusable(false);
                sendCodeButton.setEnabled(false);
            }
        });
    }

    /**
     * action sheet item click event
     */

    @Override
    public void onItemClick(int itemPosition) {
        // Item indexes follow the order of withButtons in showHelpMenu: 0 is the loss hotline and 1
        // is the help centre.
        switch (itemPosition){
            case 0:
                CallHotlineDialog.show(this);
                break;
            case 1:
                //open the help centre web page
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String url;
                if (DeviceUtil.isChineseLocale(this)) {
                    url = "https://www.brand-cn.example/help";
                } else {
                    url = "https://www.brand.example/help";
                }
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    /**
     * 弹窗确认后发送上行验证短信
     */
    private void confirmSendCode(){
        // A new random code is made on each press and shown in the dialog text, so the message
        // sent matches what the user sees.
        sendVerifyCode = generateRandomCode();
        DialogHelper.showColorDialog(SendCodeActivity.this, getResources().getString(R.string.send_verify_back),
                String.format(getResources().getString(R.string.dialog_message1), sendVerifyCode), true, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                String imei = DeviceUtil.getImei(context);
                // Keeps the last six characters of the IMEI; an IMEI shorter than six characters
                // throws here.
                String newStr = imei.substring(imei.length() - 6);
                SmsManager smsManager = SmsManager.getDefault();
                sendCodeButton.setEnabled(false);
                try {
                    Intent itSend = new Intent(SEND_ACTION);
                    Intent itDeliver = new Intent(DELIVERED_ACTION);
                    // Both PendingIntents use request code 0 but differ in action, so they stay
                    // separate. Their results reach the mServiceReceiver instances registered in
                    // onResume.
                    PendingIntent mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itSend, 0);
                    PendingIntent mDeliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itDeliver, 0);
                    // The body joins country code, number, random code and IMEI suffix with
                    // colons, for example "86123:482910:654321". If an exception occurs it is only
                    // printed, and the send button stays disabled.
                    smsManager.sendTextMessage("10690000000000", null, countryCode + username + ":" + sendVerifyCode + ":" + newStr, mSendPI, mDeliverPI);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Draws until the rounded value reaches 100000, so the result lies between 100000 and 1000000.
     * For example, a draw of 0.04 gives 40000 and is redrawn, while 0.4829104 gives 482910.
     */
    private String generateRandomCode() {
        // 1. 初始化，确保第一次进入循环用
        Long sendCode = 0L;
        SecureRandom random = new SecureRandom();

        // 2. 如果随机数小于 0.1，则不断生成随机数
        while (sendCode < 100000) {
            // 3. 生成随机数
            sendCode = Math.round(random.nextDouble() * 1000000);
        }

        return String.valueOf(sendCode);
    }

    /**
     * Drives the resend button's countdown text and restores the button when time runs out.
     * onDestroy also calls onFinish directly.
     */
    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At three sends the finished button reads as the outgoing-SMS option, matching the
            // branch in onViewClick; otherwise it offers a normal resend.
            if(sendCount == 3){
                sendCodeButton.setFocusable(true);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(Color.parseColor("#676767"));
                sendCodeButton.setText(R.string.send_verify_back);
            }else{
                sendCodeButton.setFocusable(true);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(Color.parseColor("#676767"));
                sendCodeButton.setText(R.string.send_again);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor("#C2C2C2"));
            // Shows the whole seconds left plus "s". With "59s" (length 3), the two digits get the
            // large style and the "s" the small one. With "9s", the single digit and the "s" are
            // styled the same way. The 60-second timer never needs three digits.
            String time = (millisUntilFinished / 1000) + "s";
            SpannableString spannableString = new SpannableString(time);
            if(time.length() == 3){
                spannableString.setSpan(new TextAppearanceSpan(SendCodeActivity.this, R.style.style_timer_large), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(SendCodeActivity.this, R.style.style_timer_small), 2, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableString.setSpan(new TextAppearanceSpan(SendCodeActivity.this, R.style.style_timer_large), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(SendCodeActivity.this, R.style.style_timer_small), 1, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sendCodeButton.setText(spannableString);
        }
    }


    /**
     * Handles the sent and delivered results of the outgoing SMS. getResultCode holds the status
     * that SmsManager attached when firing the PendingIntent.
     */
    public class mServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sent result of RESULT_OK opens LoadingActivity with the country code, random code
            // and number. Any other code only re-enables the button.
            if (intent.getAction().equals(SEND_ACTION)) {
                sendCodeButton.setEnabled(true);
                try {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            hideLoading();
                            Intent i = new Intent(SendCodeActivity.this.context, LoadingActivity.class);
                            i.putExtra("code", countryCode);
                            i.putExtra("send_code", sendVerifyCode);
                            i.putExtra("username", username);
                            startActivity(i);
                            break;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } else if (intent.getAction().equals(DELIVERED_ACTION)) {
                // A delivered RESULT_OK also opens LoadingActivity with the same extras as the
                // sent branch. A generic failure shows the send_fail message.
                hideLoading();
                sendCodeButton.setEnabled(true);
                try {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // 发送成功
                            Intent i = new Intent(SendCodeActivity.this.context, LoadingActivity.class);
                            i.putExtra("code", countryCode);
                            i.putExtra("send_code", sendVerifyCode);
                            i.putExtra("username", username);
                            startActivity(i);
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(SendCodeActivity.this.context, R.string.send_fail, Toast.LENGTH_LONG).show();
                            // 发送失败
                            break;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } else {
                // Reached only for an action outside the two filtered ones; the receiver then
                // unregisters itself.
                context.unregisterReceiver(this);
            }
        }
    }

    /**
     * Enables login exactly when the field holds six characters, and also hides the keyboard. Any
     * other length disables the button and greys it out. lastText is set in onTextChanged, which
     * runs before afterTextChanged.
     */
    TextWatcher codeWatcher = new TextWatcher() {

        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() == 6) {
                hideKeyboard(SendCodeActivity.this);
                loginButton.setFocusable(true);
                loginButton.setEnabled(true);

                loginButton.setBackgroundResource(R.drawable.login_but_layout);
                loginButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                loginButton.setFocusable(false);
                loginButton.setEnabled(false);
                loginButton.setTextColor(getResources().getColor(R.color.white1));
                loginButton.setBackgroundResource(R.drawable.login_butnormal_layout);
            }
        }
    };

    @Override
    protected void onPause() {
        // Matches the registrations in onResume. The SMS listener is also removed here, so
        // autofill stops while the page is paused.
        unregisterReceiver(sendReceiver);
        unregisterReceiver(deliveredReceiver);
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onFinish is called by hand before cancel so the button shows its resting text.
        if (resendTimer != null) {
            resendTimer.onFinish();
            resendTimer.cancel();
        }
    }

    //Marshmallow support
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to SendCodePermissions together with this activity so that it can
        // dispatch the outcome.
        SendCodePermissions.handleSmsPermissionResult(SendCodeActivity.this, requestCode, grantResults);
    }
    /**
     * Shows the tel rationale; the pending request continues or stops according to the choice made
     * in showPermissionDialog.
     */
    public void showTelPermissionRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_tel_rationale, request);
    }
    /**
     * The dialog is not cancelable, so the user must choose: allow continues the pending request
     * and refuse cancels it.
     */
    private void showPermissionDialog(int message, final PermissionRequest request) {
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
                .setMessage(message)
                .show();
    }

    /**
     * Registers the incoming-SMS listener once permission is granted; this is the API 23+ path
     * from checkUserAndSendCode.
     */
    public void onSmsPermissionGranted() {
        registerSmsReceiver();
    }

    /**
     * Nothing is registered on denial, so the code must be typed by hand.
     */
    public void onSmsPermissionDenied() {

    }

    public void onSmsPermissionNeverAskAgain() {

    }
}
