/*
 * Gesture-unlock screen that confirms a web authorization once the user draws the stored pattern.
 * initData starts the shared location client, reads Wi-Fi details and copies the request data from
 * the launching intent. initViews wires the views, then initGestureView loads the user's saved
 * gesture into the GestureLockView. A correct gesture sends either a QR-code confirmation
 * (submitAgree, when the "iscan" extra is 1) or an authorization request (submitAuthorization),
 * and both finish the screen whatever the reply. Wrong gestures are counted in errorCount and
 * attemptCount and lock the pad through LockCountDownTimer for growing periods, while switching
 * account logs out on the server and then clears local state.
 */
package com.telbevo.app.android.activity.auth;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gesture.FindGestureActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.LocationUtil;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.weight.GestureLockView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 锁屏页面
 */
public class UnlockActivity_WebAuth extends BaseActivity {
    // 手势密码控件
    private GestureLockView gestureLockView;
    // 手势密码失败提示语
    private TextView tipText;
    // 手势密码失败提示图标
    private ImageView tipIcon;
    // 手势密码错误次数
    private int errorCount = 0;
    // 锁定倒计时
    private TextView lockTimeText;
    // 手势密码超时时间
    private int lockTimeout = 10000;
    // 锁定倒计时Timer
    private LockCountDownTimer lockTimer;
    // 已保存的手势密码
    private String savedGesture;
    // 锁屏时取出来的手势密码，用于对比用户输入
    private String gesturePassword;
    /**
     * Stays 1 until the third wrong gesture of the first round. From then on each failure
     * multiplies lockTimeout by it before incrementing, so successive lockouts last 10 s, 20 s, 30
     * s and so on.
     */
    private int attemptCount = 1;
    /**
     * Time of the last Back press that only showed the hint; onKeyDown measures the 2000 ms
     * double-press window from it.
     */
    private long lastBackPressTime = 0;
    // 换个账号
    private TextView changeAccountText;
    // 找回手势密码
    private TextView findGestureText;

    /**
     * Static flag; this class only resets it, in onDestroy.
     */
    public static boolean isUnlockShowing = false;

    /**
     * Filled by readWifiInfo and sent by submitAuthorization; both are empty strings when no
     * network is available.
     */
    private String wifiName;
    private String wifiMac;
    private String ip;
    private String username;
    // 应用信息
    private String appName;
    private String action;
    private String appLogo;
    private String qrCode;
    /**
     * once and qrCode are forwarded by submitAgree, and isScan decides which request a correct
     * gesture sends.
     */
    private String once;
    private int isScan;
    /**
     * Sent as the "appid" parameter of submitAuthorization.
     */
    private String qrCodeId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_unlock_activity_webauth;
    }

    /**
     * Shared client owned by BaseApplication; started in initData and stopped in onDestroy, so
     * this screen drives it only while it exists.
     */
    private LocationClient locationClient;

    @Override
    protected void initData() {
        locationClient = ((BaseApplication) getApplication()).locationClient;
        // Options are applied before start() so the client runs with them.
        LocationUtil.initLocationOption(locationClient);
        locationClient.start();
        readWifiInfo();

        readWifiInfo();
        // 初始化转入页面数据
        Intent intent = getIntent();
        // A missing "iscan" extra defaults to 0, which routes a correct gesture to
        // submitAuthorization; WebAuthActivity always passes 1.
        isScan = intent.getIntExtra("iscan", 0);
        qrCodeId = intent.getStringExtra("qrcodeid");
        qrCode = intent.getStringExtra("qrcode");
        username = intent.getStringExtra("username");
        appName = intent.getStringExtra("appname");
        action = intent.getStringExtra("action");
        appLogo = intent.getStringExtra("applogo");
        once = intent.getStringExtra("once");
        ip = intent.getStringExtra("ip");
    }

    @Override
    protected void initViews() {
        setCenterTitle(R.string.gesture_title);
        changeAccountText = (TextView) findViewById(R.id.text_change_account);
        findGestureText = (TextView) findViewById(R.id.text_find_gesture);
        changeAccountText.setOnClickListener(this);
        findGestureText.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.unlock_text_tip);
        tipIcon = (ImageView) findViewById(R.id.iv_tip_icon);
        lockTimeText = (TextView) findViewById(R.id.lock_time_text);
        gestureLockView = (GestureLockView) findViewById(R.id.gv);
        AppPreferences.getInstance().setNotification("Nonotification");
        // Must run after gestureLockView is looked up, since it configures that view.
        initGestureView();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // 登出
            case R.id.text_change_account:
                // Goes through the server first; the local cleanup in logoutLocally follows
                // regardless of the reply.
                requestLogout();
                break;
            // 找回手势密码
            case R.id.text_find_gesture:
                Intent loginBiz = new Intent();
                loginBiz.setClass(this, FindGestureActivity.class);
                loginBiz.putExtra("from", "lock");
                startActivity(loginBiz);
                break;
            default:
                break;
        }
    }

    /**
     * Sends token, username and the app secret under the key "sceret" to the quit-logout URL as an
     * encrypted, signed Volley request.
     */
    private void requestLogout() {
        // 发送消息到服务端
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        String url = ((BaseApplication) getApplicationContext()).getUrls().getQuit_Logout();
        Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response, String otag) {
                RegistUserBean delrperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Both branches and the error listener call logoutLocally, so a null bean, a
                // non-"0" flag or a network error still logs the user out on the device.
                if (delrperson != null && "0".equals(delrperson.flag)) {
                    logoutLocally();
                } else {
                    logoutLocally();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                logoutLocally();
            }
        };
        EncryptedSignedRequest stringRequest = new EncryptedSignedRequest(url, okListener, errorListener, map);
        stringRequest.encryptParams(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);// Add the request to the RequestQueue
    }
    /**
     * Tears down the signed-in state in order: stops HeartBeatService, cancels notification id 1,
     * stops the push SDK service, wipes device data through DeviceUtil, opens LoginActivity and
     * finishes, then clears the web-auth flag and session data.
     */
    private void logoutLocally() {
        // 登出后彻底关闭心跳服务
        Intent intent = new Intent(UnlockActivity_WebAuth.this, HeartBeatService.class);
        stopService(intent);
        NotificationManager mnotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mnotificationManager.cancel(1);
        PushManager.getInstance().stopService(this);
        DeviceUtil.clearAllData(this);
        Intent loginBiz = new Intent(this, LoginActivity.class);
        startActivity(loginBiz);
        finish();
        AppPreferences.getInstance().setWebAuth(false);
        BaseApplication.clearSessionData();
    }

    private void initGestureView() {
        //数据库可写实例
        TelbevoDao telbevo = new TelbevoDao();
        List<Map<String, String>> records;
        // Only the first stored record for the current username is used.
        records = telbevo.queryRecordsByUsername(AppPreferences.getInstance().getData5());
        // Any exception while reading, such as an empty list or a null result, leaves savedGesture
        // null.
        try {
            savedGesture = records.get(0).get("gesture");
        } catch (Exception e) {
            savedGesture = null;

        }
        //若从未设置过手势密码。则以小猫代替
        if ((savedGesture == null) || savedGesture.equals("0")) {
            gesturePassword = "xiaomao";
        } else {
            gesturePassword = savedGesture;
        }
        gestureLockView.setVerifyKey(gesturePassword, this);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void onVerifyResult(boolean success) {
                if (success) {
                    // 用户输入正确的手势密码
                    if (isScan == 1) {
                        submitAgree("1");
                    } else {
                        submitAuthorization();
                    }
                } else {
                    // attemptCount above 1 means the first lockout already happened, so every
                    // later failure locks at once: with lockTimeout 10000, attemptCount 2 gives
                    // 20000 ms and 3 gives 30000 ms.
                    if (attemptCount != 1) {
                        lockTimer = new LockCountDownTimer(lockTimeout * attemptCount, 1000);
                        lockTimer.start();
                        attemptCount++;
                    } else {
                        // First round: failures one and two (errorCount 0 and 1) only show the
                        // error tip and shake it. The third, with errorCount already 2, raises
                        // attemptCount to 2 and locks for lockTimeout (10 s).
                        if (errorCount < 2) {
                            errorCount++;
                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText(getResources().getString(R.string.gesture_error));
                            tipIcon.setVisibility(View.VISIBLE);
                            tipIcon.setImageResource(R.mipmap.icon_error);
                            // 手势位置错误，三次机会后锁定
                            android.view.animation.Animation shakeAnimation = AnimationUtils.loadAnimation(
                                    UnlockActivity_WebAuth.this, R.anim.shake);
                            tipText.startAnimation(shakeAnimation);
                        } else {
                            attemptCount++;
                            lockTimer = new LockCountDownTimer(lockTimeout, 1000);
                            lockTimer.start();
                        }
                    }
                }

            }

            @Override
            public void onRegistered() {

            }

            @Override
            public void onTooShort(boolean error) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.alert_pad_short));
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
            }
        });
    }

    private void readWifiInfo() {
        // Without an available network both values become empty strings and NetWorkUtil is not
        // queried.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            wifiName = "";
            wifiMac = "";
        } else {
            wifiName = NetWorkUtil.getWifiName(this);
            wifiMac = NetWorkUtil
                    .getWifiMac(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears notification id 1 each time the screen comes back to the foreground.
        NotificationManager mnotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mnotificationManager.cancel(1);
    }

    @Override
    public void onPause() {
        // Finishing on pause means this screen cannot be resumed after the user leaves it; a new
        // launch is needed.
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared location client started in initData.
        locationClient.stop();
        isUnlockShowing = false;
        finishOrClearFromFace();
        super.onDestroy();
    }

    /**
     * 锁定倒计时Timer
     */
    class LockCountDownTimer extends CountDownTimer {

        /**
         * millisInFuture is the lock length (lockTimeout, or lockTimeout times attemptCount), with
         * a tick every 1000 ms.
         */
        public LockCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tipIcon.setVisibility(View.GONE);
            tipText.setText(getResources().getString(R.string.gesture_again1));
            errorCount = 1;
            lockTimeText.setVisibility(View.GONE);
            gestureLockView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            gestureLockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            tipIcon.setVisibility(View.GONE);
            lockTimeText.setVisibility(View.VISIBLE);
            lockTimeText.setText(millisUntilFinished / 1000 + getResources().getString(R.string.gesture_time));

        }
    }

    /**
     * Sends token, username, location and address values from AppPreferences, qrCodeId as "appid"
     * and the Wi-Fi values read in initData to the one-key auth URL. A loading view covers the
     * wait. The screen finishes on any reply, after a toast of the error_code message when flag is
     * not "0".
     */
    private void submitAuthorization() {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("longitude", AppPreferences.getInstance().getSlot1());
        map.put("latitude", AppPreferences.getInstance().getSlot2());
        map.put("countrycode", AppPreferences.getInstance().getCountryCode());
        map.put("citycode", AppPreferences.getInstance().getSlot4());
        map.put("address", AppPreferences.getInstance().getSlot5());
        map.put("appid", qrCodeId);
        map.put("wifi_name", wifiName);
        map.put("wifi_mac", wifiMac);
        map.put("sceret", AppConstants.secretKey);
        String url = ((BaseApplication) getApplicationContext()).getUrls().getAuthonekey();
        Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response, String otag) {
                hideLoading();
                RegistUserBean authone = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                if (!authone.flag.equals("0")) {
                    showLongToast(ErrorMessages.errorMessages.get(authone.error_code));
                }
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener
                () {
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Network or server errors are shown through ErrorToaster before the screen
                // closes.
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest stringRequest = new EncryptedSignedRequest(url, okListener, errorListener, map);
        stringRequest.encryptParams(true, true);
        RequestManager.getInstance(
                UnlockActivity_WebAuth.this).getRequestQueue().add(stringRequest);
    }

    /**
     * With Wi-Fi connected it finishes the activity; otherwise it only resets the from-face
     * preference when that is set.
     */
    public void finishOrClearFromFace() {
        if (DeviceUtil.isWifiConnected(UnlockActivity_WebAuth.this)) {
            finish();
        } else {
            if (AppPreferences.getInstance().isFromFace()) {
                AppPreferences.getInstance().setFromFace(false);
            }
        }
    }
    /**
     * Confirms the scanned QR code with the agree value ("1" from the gesture listener), qrCode
     * and once from the intent, location values and the IMEI as device_token. The Wi-Fi values are
     * read again at call time rather than taken from the fields. Both flag outcomes finish the
     * screen, and a non-"0" flag first shows the error_code message as a long toast.
     */
    private void submitAgree(String text) {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("agree", text);
        map.put("qrcode", qrCode);
        map.put("once", once);
        map.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        map.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        map.put("longitude", AppPreferences.getInstance().getSlot1());
        map.put("latitude", AppPreferences.getInstance().getSlot2());
        map.put("countrycode", AppPreferences.getInstance().getCountryCode());
        map.put("citycode", AppPreferences.getInstance().getSlot4());
        map.put("address", AppPreferences.getInstance().getSlot5());
        map.put("device_token", DeviceUtil.getImei(this));
        map.put("sceret", AppConstants.secretKey);
        String url = ((BaseApplication) getApplicationContext()).getUrls().getConfirmqr();
        Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response, String otag) {
                hideLoading();
                RegistUserBean authone = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                if (authone.flag.equals("0")) {
                    finish();
                } else {
                    Toast.makeText(UnlockActivity_WebAuth.this, ErrorMessages.errorMessages.get(authone.error_code), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener
                () {
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest stringRequest = new EncryptedSignedRequest(url, okListener, errorListener, map);
        stringRequest.encryptParams(true, true);
        RequestManager.getInstance(
                UnlockActivity_WebAuth.this).getRequestQueue().add(stringRequest);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showToastRes(R.string.please_again);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                BaseApplication.clearAllData();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
