/*
 * Shows an animated waiting screen while it polls the server for whether the SMS code arrived. A
 * poll is sent at startup and again each time a 10-second countdown ends, up to six polls in all.
 * When a poll reports success, the countdown is cancelled and the first-login request is sent. Its
 * response rebuilds the local face, voice and wifi tables, stores the account in preferences and
 * the database, then opens the next screen. requestSmsStatus needs userAccount, which is set in
 * initData, so initData has to run before initViews starts polling.
 */
package com.telbevo.app.android.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.gesture.RegistGestrueActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LoginUserBaseBean;
import com.telbevo.app.android.bean.LoginUserBaseForDBBean;
import com.telbevo.app.android.bean.SMSBean;
import com.telbevo.app.android.bean.WifiBean;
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
import com.telbevo.app.android.permissions.LoadingPermissions;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class LoadingActivity extends BaseActivity {
    /**
     * Rebuilt by each request method, so it holds the body of whichever request was built last.
     */
    private Map<String, String> requestParams;
    /**
     * userAccount is the country code followed by the phone number: code "44" and number "7700"
     * give "447700". sendCode is sent to the login request as telcode.
     */
    private String userAccount, intentCode, sendCode;
    private TelbevoDao loginUserDao;
    private LoadingActivity activity;
    private ImageView goAroundImage;
    private TextView verifyInfoText;
    /**
     * Number of SMS checks made so far, starting at 1 for the check sent from initViews.
     */
    private int retryCount = 1;
    private VerifyCountdownTimer countdownTimer;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void initData() {
        skipLock = true;
        activity = this;
        LoadingPermissions.requestPhoneStatePermission(this);
        String phoneNumber = getIntent().getStringExtra("username");
        intentCode = getIntent().getStringExtra("code");
        sendCode = getIntent().getStringExtra("send_code");
        userAccount = intentCode + phoneNumber;
        loginUserDao = new TelbevoDao();
    }

    /**
     * init the view
     */
    @Override
    protected void initViews() {
        goAroundImage = (ImageView) findViewById(R.id.img_goaround);
        verifyInfoText = (TextView) findViewById(R.id.tv_vertifying);
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) goAroundImage.getBackground();
        animationDrawable.start();
        // Starts the one-second dot cycle on the label.
        dotAnimationHandler.sendEmptyMessage(1);
        // One 10-second period per poll. Ticks are ignored, so only onFinish matters.
        countdownTimer = new VerifyCountdownTimer(10000, 1000);
        countdownTimer.start();
        // The first check goes out at once rather than after the first 10 seconds.
        requestSmsStatus();
    }

    /**
     * click event
     *
     * @param v :the view could be click
     */
    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Drops the pending dot message, which stops the self-rescheduling loop so no message
        // reaches the label after destruction.
        dotAnimationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each message sets the label and schedules the next what value one second later, cycling 1,
     * 2, 3, 1. Trailing spaces pad every state to three characters so the text width stays steady.
     */
    private Handler dotAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    verifyInfoText.setText(getResources().getString(R.string.vertify_info) + ".  ");
                    dotAnimationHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    verifyInfoText.setText(getResources().getString(R.string.vertify_info) + ".. ");
                    dotAnimationHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    verifyInfoText.setText(getResources().getString(R.string.vertify_info) + "...");
                    dotAnimationHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server whether the SMS code has arrived; logs in once it has.
     */
    private void requestSmsStatus() {
        requestParams = new HashMap<>();
        requestParams.put("mobile", userAccount);
        requestParams.put("sceret", AppConstants.secretKey);
        requestParams.put("device_token", DeviceUtil.getImei(activity));
        // Only flag "0" with status "1" counts as arrived. Any other reply leaves the timer
        // running, so its next onFinish sends another check.
        String currentUrl = BaseApplication.getUrls().getIsGet_SMS();

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String decodeKey) {

                SMSBean userperson = JsonParser.fromJson(response.toString(), SMSBean.class);
                if (userperson.flag.equals("0") && userperson.status.equals("1")) {
                    // Cancelled first so onFinish cannot start another poll, or close the screen,
                    // while login is in progress.
                    countdownTimer.cancel();
                    requestFirstLogin();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check only shows the error. The timer still drives the next attempt.
                ErrorToaster.showError(error);
            }
        };

        EncryptedSignedRequest jsonVolleyForEncrypt = new EncryptedSignedRequest(currentUrl, successListener, errorListener, requestParams);
        jsonVolleyForEncrypt.encryptParams(false, true);
        RequestManager.getInstance(activity).getRequestQueue().add(jsonVolleyForEncrypt);
    }

    /**
     * login
     */
    private void requestFirstLogin() {
        requestParams = new HashMap<>();
        requestParams.put("username", userAccount);
        requestParams.put("sceret", AppConstants.secretKey);
        requestParams.put("telcode", sendCode);
        requestParams.put("nickname", DeviceUtil.model);
        requestParams.put("name", DeviceUtil.manufacturer);
        requestParams.put("version", "" + DeviceUtil.sdkInt);
        requestParams.put("type", DeviceUtil.brand);
        requestParams.put("international", "Android");
        requestParams.put("pubkey", AppPreferences.getInstance().getPublicKey());
        requestParams.put("push_id", "123456");

        String currentUrl = BaseApplication.getUrls().getLogin_First();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String decodeKey) {

                Logger.errorTagged("登录返回", response.optString("flag"));
                LoginUserBaseBean userperson = JsonParser.fromJson(response.toString(), LoginUserBaseBean.class);
                try {
                    // Comparing from the literal lets a null flag fall through to the error-toast
                    // branch.
                    if ("0".equals(userperson.getFlag())) {
                        String face = userperson.getFace();
                        FaceDao faceDao = new FaceDao();
                        // The face, voice and wifi tables are each emptied before filling, so only
                        // rows from this response remain.
                        faceDao.recreateTable();
                        // Switch value 3 stores a face row of type 2 whatever face says. Otherwise
                        // a type 1 row is written only when face is "1", and the table is left
                        // empty.
                        if (userperson.getSwitch() == 3) {
                            faceDao.insertFace(userAccount, "", "", 2);
                        } else {
                            if ("1".equals(face)) {
                                faceDao.insertFace(userAccount, "", "", 1);
                            }
                        }
                        // If getVoice() returns null this throws, and the catch below closes the
                        // screen.
                        String voice = userperson.getVoice().voiceid;
                        String regid = userperson.getVoice().regid;
                        VoiceBiz voiceDao = new VoiceBiz();
                        voiceDao.dropVoiceTable();
                        // Same pattern for voice: switch value 4 stores type 2. Otherwise a type 1
                        // row needs both voiceid and regid to be non-empty.
                        if (userperson.getSwitch() == 4) {
                            voiceDao.addVoice(regid, voice, 2, userAccount);
                        } else {
                            if (StringUtils.isNotEmpty(voice) && StringUtils.isNotEmpty(regid)) {
                                voiceDao.addVoice(regid, voice, 1, userAccount);
                            }
                        }

                        //add wifi
                        List<WifiBean> wifiBeans = userperson.getWifi();
                        WifiDao wifiDao = new WifiDao();
                        wifiDao.recreateTable();
                        // A missing wifi list leaves the recreated table empty.
                        if (wifiBeans != null) {
                            for (WifiBean wifiBean : wifiBeans) {
                                wifiDao.insertWifi(wifiBean.name, wifiBean.mac, userAccount, wifiBean.id);
                            }
                        }
                        AppPreferences.getInstance().setLoggedIn(true);
                        AppPreferences.getInstance().setCountryCode(intentCode);
                        AppPreferences.getInstance().setData5(userAccount);
                        LoginUserBaseForDBBean loginUserBaseForDBBean = new LoginUserBaseForDBBean();
                        loginUserBaseForDBBean.setTags(userperson.getTags());
                        Gson gson = new Gson();
                        String userBase = gson.toJson(loginUserBaseForDBBean);
                        loginUserDao.insertRecord(userAccount, "0", userperson.getKeys(), userBase);
                        // With a gesture set, an available network goes straight to MainActivity
                        // and sets flag1. Offline, the switch value picks the verification screen:
                        // 3 face, 4 voice, anything else gesture unlock.
                        if (userperson.getGesture().equals("YES")) {
                            AppPreferences.getInstance().setUserInfo2((DeviceUtil.getImei(activity)));
                            AppPreferences.getInstance().setData4(userperson.getToken());
                            if (NetWorkUtil.isNetworkAvailable(activity)) {
                                startPage(MainActivity.class);
                                AppPreferences.getInstance().setFlag1(true);
                            } else {
                                if (userperson.getSwitch() == 3) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("facenum", 1);
                                    bundle.putString("from", "wellcome");
                                    startPageWithBundle(FaceDetectionVertifyActivity.class, bundle);
                                } else if (userperson.getSwitch() == 4) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, VoiceIdentifyActivity.class);
                                    intent.putExtra("from", 1);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, UnlockActivity.class);
                                    intent.putExtra("cishu", 1);
                                    startActivity(intent);
                                }
                            }
                            // Both the online and the offline routes close this screen after
                            // starting the next one.
                            finish();
                        } else {
                            // Without a gesture, the user is sent to gesture registration with the
                            // account and "login" as the origin. The token is stored here too.
                            Intent intent = new Intent();
                            intent.setClass(activity, RegistGestrueActivity.class);
                            AppPreferences.getInstance().setData4(userperson.getToken());
                            intent.putExtra("username", userAccount);
                            intent.putExtra("from", "login");
                            startActivity(intent);
                            finish();
                        }
                        //finish page of login
                        Activity ac = ActivityStack.getInstance(LoadingActivity.this).findActivity(LoginActivity.class.getName());
                        ActivityStack.getInstance(LoadingActivity.this).finishActivity(ac);
                    } else {
                        // The server's error code is turned into text through the ErrorMessages
                        // map before the screen closes.
                        Toast.makeText(activity, ErrorMessages.errorMessages.get(userperson.getError_code()), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike a failed SMS check, a failed login request closes the screen.
                ErrorToaster.showError(error);
                finish();
            }
        };

        EncryptedSignedRequest jsonVolleyForEncrypt = new EncryptedSignedRequest(currentUrl, successListener, errorListener, requestParams);
        jsonVolleyForEncrypt.encryptParams(true, true);
        RequestManager.getInstance(activity).getRequestQueue().add(jsonVolleyForEncrypt);
    }

    /**
     * PermissionResult
     *
     * @param requestCode  :request
     * @param permissions  :permissions
     * @param grantResults :result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LoadingPermissions decides what to do with the result for this activity.
        LoadingPermissions.handlePhoneStatePermissionResult(this, requestCode, grantResults);
    }

    public void onPhoneStateGranted() {
        // The returned value is not used here.
        DeviceUtil.getImei(LoadingActivity.this);
    }

    /**
     * Explains why the phone permission is needed.
     */
    public void requestTelPermission(PermissionRequest request) {
        showPermissionDialog(R.string.permission_tel_rationale, request);
    }

    /**
     * Counts down one 10-second polling period. The outer timer field refers to this instance,
     * which onFinish restarts.
     */
    class VerifyCountdownTimer extends CountDownTimer {

        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Trace: after the first period retryCount goes 1 to 2 and the second check is sent.
            // This repeats until the fifth expiry sends the sixth check with retryCount at 6. The
            // sixth expiry, about 60 seconds after start, shows the timeout toast and closes the
            // screen.
            if (retryCount == 6) {
                Toast.makeText(activity, R.string.login_time, Toast.LENGTH_LONG).show();
                finish();
            } else {
                retryCount++;
                // The same timer is restarted for another full 10 seconds before the next check
                // goes out.
                countdownTimer.start();
                requestSmsStatus();

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }


    /**
     * Stores the IMEI if none is saved yet.
     */
    public void onPhoneStateDenied() {
        if (AppPreferences.getInstance().getUserInfo1().equals("")) {
            String IMEI = DeviceUtil.getImei(this);
            AppPreferences.getInstance().setUserInfo1(IMEI);
        }
    }

    /**
     * Stores the IMEI if none is saved yet.
     */
    public void onPhoneStateNeverAskAgain() {
        if (AppPreferences.getInstance().getUserInfo1().equals("")) {
            String IMEI = DeviceUtil.getImei(this);
            AppPreferences.getInstance().setUserInfo1(IMEI);
        }
    }

    /**
     * The dialog cannot be cancelled, so back presses and outside taps do not dismiss it. The
     * permission request ends only through Allow, which calls proceed, or Refuse, which calls
     * cancel.
     */
    private void showPermissionDialog(int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(this).setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();

            }
        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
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
