/*
 * Runs a voiceprint check before a web login or web authorization goes ahead. initData reads the
 * request details from the launching Intent, records Wi-Fi details, starts location updates and
 * creates the shared SpeakerVerifier. initViews then shows the first eight-character phrase.
 * Pressing the microphone icon starts a listening session with that phrase. verifierListener
 * pulses the icon according to volume and, on a score above 65, posts an encrypted request whose
 * endpoint depends on scanMode; any failure shows a fresh phrase to retry with. The static
 * verifier and isVoiceActive are shared across instances, and onDestroy stops location, ends the
 * animation and deletes the recorded audio file.
 */
package com.telbevo.app.android.activity.auth;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.permissions.WebAuthPermissions;
import com.telbevo.app.android.utils.DelayUtils;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.FileUtils;
import com.telbevo.app.android.utils.LocationUtil;
import com.telbevo.app.android.utils.NetWorkUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * File Description: 语音认证
 */
public class VoiceIdentifyActivity_WebAuth extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so it is shared by every instance of this activity. initData creates it, and
     * startListening reassigns it from SpeakerVerifier.getVerifier(); the listener callbacks stop
     * whichever object the field holds at that moment.
     */
    private static SpeakerVerifier verifier;// 声纹认证对象
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds the time of the last back press that showed the "press again" toast. It starts at 0,
     * so the first press always lands in the toast branch of onKeyDown.
     */
    private long lastBackPressTime = 0;
    private TextView identifyTipView;// 识别状态信息
    private TextView voiceTipView;// 提示信息
    private TextView digitView1;
    private TextView digitView2;
    private TextView digitView3;
    private TextView digitView4;
    private TextView digitView5;
    private TextView digitView6;
    private TextView digitView7;
    private TextView digitView8;
    private ImageView voiceResultImage;// 结果图标
    private ImageView voiceImage;
    private RelativeLayout speakLayout;
    /**
     * The eight-character string from verifier.generatePassword(8), shown one character per digit
     * view and sent as "ptxt" when listening starts.
     */
    private String verifyPassword;
    /**
     * Set once in initData, passed to the verifier as the recording path and deleted in onDestroy.
     */
    private String audioPath;
    /**
     * Replaced by each animateScale call and null until the first one. The listener callbacks call
     * end() on it without a null check; this works because onTouch always calls animateScale
     * before startListening.
     */
    private AnimatorSet animatorSet;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    /**
     * The last volume the listener accepted, updated at most once a second.
     */
    private int volumeLevel = 0;
    private VoiceBiz authDataStore;
    private String appName;
    private String action;
    private String clientIp;
    private String appLogo;
    private String username;
    private String qrCode;
    private String qrCodeId;
    /**
     * Read from the "iscan" extra with a default of 0. onResult treats exactly 0 as login and any
     * other value as confirmation.
     */
    private int scanMode;// 0 为web登录 1 为web认证
    /**
     * Public and static, so other code can see it. It is true from initData until onDestroy.
     */
    public static boolean isVoiceActive = false;
    /**
     * From the "once" extra; only submitConfirmation sends it.
     */
    private String onceToken;
    /**
     * Set once by loadNetworkInfo and used only by submitAuthentication; both fields are empty
     * strings when not on Wi-Fi.
     */
    private String wifiName;
    private String wifiMac;

    /**
     * Taken from the application object rather than created here. It is started in initData and
     * stopped in onDestroy.
     */
    private LocationClient locationClient;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_identify_activity_web_auth;
    }

    @Override
    protected void initData() {
        // Runtime permissions are only requested on API 23 and above; the answer returns through
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WebAuthPermissions.requestPermissions(this);
        }
        // The recording goes to a fixed file in the external storage root, so a later attempt
        // overwrites the previous one.
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/voicevierfy_web.pcm";
        Intent intent = getIntent();
        // A missing "iscan" extra yields 0, which sends a successful check down the login path.
        scanMode = intent.getIntExtra("iscan", 0);
        qrCode = intent.getStringExtra("qrcode");
        qrCodeId = intent.getStringExtra("qrcodeid");
        username = intent.getStringExtra("username");
        appName = intent.getStringExtra("appname");
        action = intent.getStringExtra("action");
        appLogo = intent.getStringExtra("applogo");
        clientIp = intent.getStringExtra("ip");
        onceToken = intent.getStringExtra("once");
        authDataStore = new VoiceBiz();
        isVoiceActive = true;
        // Captures the Wi-Fi name and MAC now, so submitAuthentication uses what was connected
        // when the screen opened.
        loadNetworkInfo();
        locationClient = ((BaseApplication) getApplication()).locationClient;
        LocationUtil.initLocationOption(locationClient);
        locationClient.start();
        // Init failures are only reported as a toast with the error code appended; the verifier is
        // still stored and used afterwards.
        verifier = SpeakerVerifier.createVerifier(VoiceIdentifyActivity_WebAuth.this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode != 0) {
                    showToast(getResources().getString(R.string.yinqing_fail) + errorCode);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setCenterTitle(R.string.voice_identify);
        digitView1 = (TextView) findViewById(R.id.tv1);
        digitView2 = (TextView) findViewById(R.id.tv2);
        digitView3 = (TextView) findViewById(R.id.tv3);
        digitView4 = (TextView) findViewById(R.id.tv4);
        digitView5 = (TextView) findViewById(R.id.tv5);
        digitView6 = (TextView) findViewById(R.id.tv6);
        digitView7 = (TextView) findViewById(R.id.tv7);
        digitView8 = (TextView) findViewById(R.id.tv8);
        identifyTipView = (TextView) findViewById(R.id.tv_identify_tip);
        voiceTipView = (TextView) findViewById(R.id.tv_voice_tip);
        voiceImage = (ImageView) findViewById(R.id.iv_voice);
        voiceImage.setOnTouchListener(this);
        speakLayout = (RelativeLayout) findViewById(R.id.speak_layout);
        voiceImage = (ImageView) findViewById(R.id.iv_voice);
        voiceResultImage = (ImageView) findViewById(R.id.iv_voice_result);
        voiceImage.setOnTouchListener(this);
        // Calls verifier.generatePassword, so verifier must already have been assigned by
        // initData.
        showNewVoicePassword();
    }

    /**
     * 声纹验证回调
     */
    VerifierListener verifierListener = (VerifierListener) new VerifierListener() {
        // Starts at 0, so the very first volume callback always passes the one-second throttle.
        private long lastVolumeTime;

        /**
         * 音量变化回调
         */
        @Override
        public void onVolumeChanged(int volume, byte[] b) {
            long currentTime = System.currentTimeMillis();
            // Only accepts a callback more than 1000 ms after the last accepted one. With
            // callbacks every 300 ms, roughly every fourth one updates the animation.
            if (currentTime - lastVolumeTime > 1000L) {
                volumeLevel = volume;
                // Volume 2 or lower gives 1.1, and each band of 3 above that adds 0.1. For
                // example, volume 10 falls in 9–11 and gives 1.4. Anything from 39 up, and any
                // value no band matches, gives 2.4.
                if (volumeLevel <= 2) {
                    // Each branch ends the running set first because animateScale overwrites the
                    // field; the old infinitely repeating set would otherwise keep running with no
                    // reference left to stop it.
                    animatorSet.end();
                    animateScale(voiceImage, 1.1f);
                } else if ((volumeLevel < 6) && (volumeLevel >= 3)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.2f);
                } else if (volumeLevel >= 6 && (volumeLevel < 9)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.3f);
                } else if (volumeLevel >= 9 && (volumeLevel < 12)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.4f);
                } else if (volumeLevel >= 12 && (volumeLevel < 15)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.5f);
                } else if (volumeLevel >= 15 && (volumeLevel < 18)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.6f);
                } else if (volumeLevel >= 18 && (volumeLevel < 21)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.7f);
                } else if (volumeLevel >= 21 && (volumeLevel < 24)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.8f);
                } else if (volumeLevel >= 24 && (volumeLevel < 27)) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.9f);
                } else if (volumeLevel >= 27 && (volumeLevel < 30)) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.0f);
                } else if (volumeLevel >= 30 && (volumeLevel < 33)) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.1f);
                } else if (volumeLevel >= 33 && (volumeLevel < 36)) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.2f);
                } else if (volumeLevel >= 36 && (volumeLevel < 39)) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.3f);
                } else {
                    animatorSet.end();
                    animateScale(voiceImage, 2.4f);
                }
                lastVolumeTime = currentTime;
            }
        }

        /**
         * 返回结果
         */
        @Override
        public void onResult(VerifierResult result) {
            // Ends the session and the pulse, and re-enables the icon that onTouch disabled, so
            // the user can try again.
            verifier.stopListening();
            animatorSet.end();

            voiceImage.setEnabled(true);
            DelayUtils.vibrate(VoiceIdentifyActivity_WebAuth.this, 400L);
            // When ret is 0 the score alone decides. It must be strictly greater than 65.0, so
            // 65.0 fails and 65.1 passes.
            if (result.ret == 0) {
                if (result.score > 65.0) {
                    identifyTipView.setVisibility(View.VISIBLE);
                    voiceTipView.setVisibility(View.VISIBLE);
                    voiceResultImage.setVisibility(View.VISIBLE);
                    voiceResultImage.setImageResource(R.mipmap.icon_voice_success);
                    identifyTipView.setText(R.string.check_ok);
                    // scanMode 0 submits the login; any other value submits the confirmation with
                    // agree set to "1".
                    if (scanMode == 0) {
                        submitAuthentication();
                    } else {
                        submitConfirmation("1");
                    }
                } else {
                    identifyTipView.setVisibility(View.VISIBLE);
                    voiceResultImage.setVisibility(View.VISIBLE);
                    voiceTipView.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);

                    // Shows a fresh phrase for the next attempt. animateScale(1.0f) runs from 1.0
                    // to 1.0, so the icon stays at normal size while a set is still held in
                    // animatorSet.
                    showNewVoicePassword();
                    animateScale(voiceImage, 1.0f);
                    identifyTipView.setText(R.string.check_fail);
                    voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                }
            } else {
                identifyTipView.setVisibility(View.VISIBLE);
                voiceResultImage.setVisibility(View.VISIBLE);
                voiceTipView.setVisibility(View.VISIBLE);
                speakLayout.setVisibility(View.VISIBLE);

                showNewVoicePassword();
                animateScale(voiceImage, 1.0f);
                // Every branch shows a failure icon. Codes without their own message, including
                // 11600, 11602, 11608 and anything unlisted, fall back to check_fail.
                switch (result.err) {
                    // 声音太小
                    case 11604:
                        identifyTipView.setText(R.string.voice_low);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    // 噪音
                    case 11603:
                        identifyTipView.setText(R.string.voice_noise);
                        voiceResultImage.setVisibility(View.VISIBLE);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    // 读错了
                    case 11607:
                        identifyTipView.setText(R.string.context_error);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    // 声音存储异常
                    case 11606:
                        identifyTipView.setText(R.string.voice_store);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11602:
                        identifyTipView.setText(R.string.check_fail);
                        voiceResultImage.setVisibility(View.VISIBLE);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11600:
                    case 11608:
                        identifyTipView.setText(R.string.check_fail);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    default:
                        identifyTipView.setText(R.string.check_fail);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                }
            }
        }

        /**
         * 返回event结果
         */
        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        /**
         * 返回错误信息
         */
        @Override
        public void onError(SpeechError error) {
            // Runs the same cleanup as onResult and always shows a new phrase.
            verifier.stopListening();
            DelayUtils.vibrate(VoiceIdentifyActivity_WebAuth.this, 400L);
            showNewVoicePassword();
            switch (error.getErrorCode()) {
                // Code 10116 only restores the controls and tip, with no failure text or icon;
                // every other code also shows check_fail and the failure icon.
                case 10116:
                    animatorSet.end();
                    voiceImage.setEnabled(true);
                    voiceTipView.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    animatorSet.end();
                    voiceImage.setEnabled(true);
                    voiceTipView.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);
                    identifyTipView.setVisibility(View.VISIBLE);
                    identifyTipView.setText(R.string.check_fail);
                    voiceResultImage.setVisibility(View.VISIBLE);
                    voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                    break;
            }
        }

        /**
         * 返回结束说声响应
         */
        @Override
        public void onEndOfSpeech() {
            // Shows the loading text between the end of speech and the arrival of onResult or
            // onError.
            identifyTipView.setText(R.string.check_laoding);
            identifyTipView.setVisibility(View.VISIBLE);
        }

        /**
         * 返回开始说声响应
         */
        @Override
        public void onBeginOfSpeech() {

        }

    };

    /**
     * 生成新的数字密码并显示
     */
    private void showNewVoicePassword() {
        // The substring calls need at least eight characters; a shorter string throws
        // StringIndexOutOfBoundsException.
        verifyPassword = verifier.generatePassword(8);
        digitView1.setText(verifyPassword.substring(0, 1));
        digitView2.setText(verifyPassword.substring(1, 2));
        digitView3.setText(verifyPassword.substring(2, 3));
        digitView4.setText(verifyPassword.substring(3, 4));
        digitView5.setText(verifyPassword.substring(4, 5));
        digitView6.setText(verifyPassword.substring(5, 6));
        digitView7.setText(verifyPassword.substring(6, 7));
        digitView8.setText(verifyPassword.substring(7, 8));
    }

    @Override
    protected void onResume() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN ：第一个手指接触屏幕
        // ACTION_UP :最后一个手指离开屏幕
        // ACTION_POINTER_DOWN ：有一个非主要的手指接触了屏幕
        // ACTION_POINTER_UP ：有一个非主要的手指离开了屏幕
        // ACTION_MOVE ：手指移动
        switch (event.getAction()) {
            // A press starts a whole attempt. Disabling the icon stops further touches, because
            // Android does not deliver OnTouchListener events to a disabled view, until onResult
            // or onError re-enables it.
            case MotionEvent.ACTION_DOWN:
                playSound(R.raw.beep);
                voiceImage.setEnabled(false);
                animateScale(voiceImage, 1.1f);
                identifyTipView.setVisibility(View.INVISIBLE);
                voiceTipView.setVisibility(View.INVISIBLE);
                voiceResultImage.setVisibility(View.INVISIBLE);
                speakLayout.setVisibility(View.INVISIBLE);
                startListening();
                break;
            // Releasing the finger does nothing: the session is ended by the verifier's callbacks,
            // not by lifting the finger.
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    @Override
    protected void onViewClick(View v) {
        // No view ids are handled, so any click routed here has no effect.
        switch (v.getId()) {

        }
    }

    private void loadNetworkInfo() {
        // Both fields become empty strings when Wi-Fi is not connected, so the request map never
        // receives null from this path.
        if (!DeviceUtil.isWifiConnected(this)) {
            wifiName = "";
            wifiMac = "";
        } else {
            wifiName = NetWorkUtil.getWifiName(this);
            wifiMac = NetWorkUtil.getWifiMac(this);
        }
    }

    /**
     * 按钮按下时的语音提示
     */
    private void playSound(int id) {
        // Creates a new MediaPlayer on each press and keeps only the latest one in the field.
        mediaPlayer = MediaPlayer.create(this, id);
        mediaPlayer.start();
    }

    /**
     * 开始语音验证
     */
    private void startListening() {
        verifier.setParameter("params", null);
        // 设置录音保存路径
        verifier.setParameter("isv_audio_path", audioPath);
        // From here on the field refers to the object returned by getVerifier, and the remaining
        // parameters are set on that object.
        verifier = SpeakerVerifier.getVerifier();
        verifier.setParameter("sst", "verify");
        verifier.setParameter("vad_bos", "5000");
        verifier.setParameter("vad_eos", "800");
        verifier.setParameter("audio_source", "6");
        // The text the user must read is the password currently on screen. Calling
        // showNewVoicePassword before this changes what gets checked.
        verifier.setParameter("ptxt", verifyPassword);
        // auth_id comes from VoiceBiz using the stored user name, the same getData5 value both
        // submit methods send as "username".
        String mAuthId = authDataStore.getVoiceName(AppPreferences.getInstance().getData5());
        verifier.setParameter("auth_id", mAuthId);
        verifier.setParameter("pwdt", "3");
        // Results and errors arrive through verifierListener, which updates the views and decides
        // whether to submit.
        verifier.startListening(verifierListener);
    }

    /**
     * Builds a new set on every call and overwrites the animatorSet and animator fields. With
     * CycleInterpolator(1.0f) the value follows one sine cycle per 2000 ms, so scale 1.5 goes 1.0,
     * 1.5, 1.0, 0.5, 1.0 and repeats forever. Only end() stops it, so callers must end the
     * previous set before calling.
     */
    public void animateScale(View view, float scale) {
        animatorSet = new AnimatorSet();

        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale);
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale);
        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setInterpolator(new CycleInterpolator(1.0f));
        scaleYAnimator.setDuration(2000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setInterpolator(new CycleInterpolator(1.0f));
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    /**
     * 提交web登录
     */
    private void submitAuthentication() {
        // Builds the login form from stored preferences, qrCodeId and the Wi-Fi values captured in
        // initData.
        showLoading();
        HashMap<String, String> map = new HashMap<String, String>();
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
        String warrantWebOneKeyUrl = BaseApplication.getUrls().getAuthonekey();
        Response.Listener successListener = new Response.Listener() {

            @Override
            public void onResponse(Object o, String s) {
                // The second argument, which handleResponse names encryptKey, is received but not
                // used.
                handleResponse((JSONObject) o, s);
            }

            public void handleResponse(JSONObject response, String encryptKey) {
                hideLoading();
                RegistUserBean userBean = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Any flag other than "0" shows the message mapped from error_code. The screen
                // finishes either way, so a rejected login still closes it.
                if (!userBean.flag.equals("0")) {
                    showLongToast(ErrorMessages.errorMessages.get(userBean.error_code));
                }
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure shows the error and closes the screen.
                hideLoading();
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(warrantWebOneKeyUrl, successListener, errorListener,
                map);
        request.encryptParams(true, true);
        // Sent asynchronously; the loading indicator stays up until one of the two listeners runs.
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 提交web双因素认证
     */
    private void submitConfirmation(String isSuccess) {
        // Only onResult calls this, and always with "1". Unlike submitAuthentication, it reads the
        // Wi-Fi details again here rather than using the fields, and adds the IMEI as
        // device_token.
        showLoading();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("agree", isSuccess);
        map.put("qrcode", qrCode);
        map.put("once", onceToken);
        map.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        map.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        map.put("longitude", AppPreferences.getInstance().getSlot1());
        map.put("latitude", AppPreferences.getInstance().getSlot2());
        map.put("countrycode", AppPreferences.getInstance().getCountryCode());
        map.put("citycode", AppPreferences.getInstance().getSlot4());
        map.put("address", AppPreferences.getInstance().getSlot5());
        map.put("device_token", DeviceUtil.getImei(this));
        map.put("sceret", AppConstants.secretKey);
        String confirmQrUrl = BaseApplication.getUrls().getConfirmqr();
        Response.Listener successListener = new Response.Listener() {

            @Override
            public void onResponse(Object o, String s) {
                handleResponse((JSONObject) o, s);
            }

            public void handleResponse(JSONObject response, String encryptKey) {
                hideLoading();
                RegistUserBean userBean = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Both branches finish; only a flag other than "0" shows the mapped error message
                // first.
                if (userBean.flag.equals("0")) {
                    finish();
                } else {
                    Toast.makeText(VoiceIdentifyActivity_WebAuth.this, ErrorMessages.errorMessages.get(userBean.error_code),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(confirmQrUrl, successListener, errorListener,
                map);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        locationClient.stop();
        // The null check is needed because the user may leave before ever pressing the icon.
        if (animatorSet != null)
            animatorSet.end();
        isVoiceActive = false;
        // Deletes the recording made at audioPath; the next session writes it again.
        File audioFile = new File(audioPath);
        FileUtils.deleteFile(audioFile);
        // Calls finish again even though the activity is already being destroyed. When there is no
        // network it also clears the from-face flag in preferences.
        finishAndClearFromFace();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press shows a toast and starts a 2000 ms window. Pressing again inside it
        // finishes and calls BaseApplication.clearAllData. For example, presses at 0 s and 1.5 s
        // exit, but a press at 2.5 s only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                showToastRes(R.string.please_again);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                BaseApplication.clearAllData();
            }
            // Returning true stops the default back handling, so Back alone never closes the
            // screen.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void finishAndClearFromFace() {
        // Both branches finish; the only difference is that without a network the from-face
        // preference is cleared when it is set.
        boolean isNetworkOk = NetWorkUtil.isNetworkAvailable(this);
        if (isNetworkOk) {
            finish();
        } else {
            if (AppPreferences.getInstance().isFromFace()) {
                AppPreferences.getInstance().setFromFace(false);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        WebAuthPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Granting needs no extra step here; nothing else changes when permission is given.
     */
    public void onAudioStorageGranted() {

    }

    public void showRationale(PermissionRequest request) {
        // Shows a dialog that cannot be dismissed, so the pending request ends only through Allow
        // or Refuse.
        showRationaleDialog(R.string.permission_store_rationale, request);
    }

    /**
     * Shows the same long toast as onAudioStorageNeverAskAgain; neither closes the screen.
     */
    public void onAudioStorageDenied() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onAudioStorageNeverAskAgain() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    /**
     * setCancelable(false) forces a choice: Allow calls proceed to continue the pending permission
     * request, and Refuse calls cancel to abandon it.
     */
    private void showRationaleDialog(int messageResId, final PermissionRequest request) {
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
