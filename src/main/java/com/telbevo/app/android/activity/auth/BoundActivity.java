/*
 * Shows a dialog-sized window that asks the signed-in user to approve or reject a login or
 * verification request. The "from" extra picks one of four sources: a scanned QR login, a web scan
 * event, a verification-centre entry or a push message. onCreate sizes the window, and initView
 * reads the extras into fields, starts location updates and fills the views. Each of the commit,
 * refuse and close controls plays a slide-out animation whose end posts a numbered message to
 * activityHandler, or only finishes for close, and the handler then sends an encrypted request or
 * opens an unlock, face or voice screen. The requests share the params field and read the token,
 * user and location values from AppPreferences.
 */
package com.telbevo.app.android.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.PushBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.bean.WebResponseBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.LocationUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the three controls registered in initView all route to
 * onClick.
 */
public class BoundActivity extends Activity implements View.OnClickListener {

    private Button commitButton;
    private Button refuseButton;
    private FrameLayout contentView;
    private ImageView appLogoView;
    private ImageView finishView;
    private TextView appNameView;
    private TextView titleView;
    private TextView usernameView;
    private TextView eventView;
    /**
     * Set to this in onCreate; the handler checks it for null before acting on any message.
     */
    private BoundActivity activity;

    private String title;
    private String buttonText;
    private String appName;
    private String appLogo;
    /**
     * Event text shown in eventView; when it is empty, the generic request_verifity string is
     * shown instead.
     */
    private String action;
    /**
     * Rebuilt from scratch by each request method, so a later request replaces the map of an
     * earlier one in this field.
     */
    private Map<String, String> params;
    private String appId;
    private String username;
    private String ip;
    /**
     * Filled only for Capture_login; sent by confirmLogin and handed on to the unlock, face and
     * voice screens started from startAuthFlow.
     */
    private String once;
    private String qrcode;
    /**
     * Filled by loadNetworkInfo, and empty strings when Wi-Fi is not connected.
     */
    private String wifiName;
    private String wifiMac;
    private String eventId;
    /**
     * Kept as the string from the web_scan intent and parsed as an int in startAuthFlow, where
     * only the value 1 leads to an action.
     */
    private String webAuthType;
    private String qrcodeType;
    /**
     * Request shown for the verification-centre and push sources; its authtype picks the
     * verification path, and its fields are copied into the intents for the unlock, face and voice
     * screens.
     */
    private PushBean.MsgsEntity msgEntity;
    private LocationClient locationClient;
    private PushBean pushBean;
    /**
     * Capture_login verification method, 1 when the extra is absent: 1 confirms directly, 2 opens
     * the unlock screen, 3 face, 4 voice, and any other value the unlock screen.
     */
    private int loginAuthType;
    /**
     * 0 when the extra is absent; on refuse, 1 sends a QR refusal through confirmLogin instead of
     * calling requestRefuseVerify.
     */
    private int isScan;
    /**
     * Source of the request from the "from" extra; initView, handler case 0 and startAuthFlow each
     * branch on it.
     */
    private String fromSource;


    /**
     * Static flag set to true when initView runs, so it can be read without an instance of this
     * activity.
     */
    public static boolean running = false;

    /**
     * Dispatches the numbered messages posted by the animation callbacks and startAuthFlow: 0
     * refuse, 1 start verification, 2 confirm the QR login, 3 send the push verify request, 4 open
     * the unlock screen, 5 the face screen, 6 the voice screen.
     */
    private ActivityHandler activityHandler = new ActivityHandler(activity) {
        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                Intent intent = new Intent();
                switch (msg.what) {
                    // Refusal: a QR login is refused by posting agree "0", a web scan refusal
                    // sends nothing, and the other sources refuse as a QR login when launched from
                    // a scan (iscan 1) or through the refuse endpoint otherwise.
                    case 0:
                        if ("Capture_login".equals(fromSource)) {
                            confirmLogin("0");
                        } else if (!fromSource.equals("web_scan")) {
                            if (isScan == 1) {
                                confirmLogin("0");
                            } else {
                                requestRefuseVerify();
                            }
                        }
                        break;
                    case 1:
                        startAuthFlow();
                        break;
                    case 2:
                        confirmLogin("1");
                        break;
                    case 3:
                        requestAuthoneVerify();
                        break;
                    case 4:
                        // Hands the push request to the unlock screen; the push id travels through
                        // preferences rather than as an extra, and CLEAR_TOP removes any
                        // activities above an existing instance of the target in its task.
                        intent.setClass(BoundActivity.this,
                                UnlockActivity_WebAuth.class);
                        intent.putExtra("qrcodeid", msgEntity.getAppid());
                        AppPreferences.getInstance().setPushId(msgEntity.getId());
                        intent.putExtra("applogo", msgEntity.getApplogo());
                        intent.putExtra("username", msgEntity.getUsername());
                        intent.putExtra("appname", msgEntity.getAppname());
                        intent.putExtra("action", msgEntity.getAction());
                        intent.putExtra("ip", msgEntity.getIp());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 5:
                        // Opens face verification only when the stored user has a non-zero face
                        // setting status; otherwise it only shows a toast, with no fallback
                        // screen, unlike the Capture_login face case in startAuthFlow.
                        FaceDao faceBiz = new FaceDao();
                        if (faceBiz.getSettingStatus(AppPreferences.getInstance().getData5()) != 0) {
                            intent.setClass(BoundActivity.this,
                                    FaceIdentifyActivity_WebAuth.class);
                            intent.putExtra("from", "foreground");
                            intent.putExtra("login", "messagelogin");
                            intent.putExtra("qrcodeid", msgEntity.getAppid());
                            AppPreferences.getInstance().setPushId(msgEntity.getId());
                            intent.putExtra("applogo", msgEntity.getApplogo());
                            intent.putExtra("username", msgEntity.getUsername());
                            intent.putExtra("appname", msgEntity.getAppname());
                            intent.putExtra("action", msgEntity.getAction());
                            intent.putExtra("ip", msgEntity.getIp());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BoundActivity.this,
                                    R.string.no_face_message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 6:
                        // A null or empty voice list for the stored user means no enrolled voice,
                        // so only a toast appears and no screen opens.
                        VoiceBiz voiceBiz = new VoiceBiz();
                        if (voiceBiz.listVoices(AppPreferences.getInstance().getData5()) != null
                                && voiceBiz.listVoices(AppPreferences.getInstance().getData5()).size() != 0) {
                            intent.setClass(BoundActivity.this,
                                    VoiceIdentifyActivity_WebAuth.class);
                            intent.putExtra("from", "foreground");
                            intent.putExtra("login", "messagelogin");
                            intent.putExtra("qrcodeid", msgEntity.getAppid());
                            AppPreferences.getInstance().setPushId(msgEntity.getId());
                            intent.putExtra("applogo", msgEntity.getApplogo());
                            intent.putExtra("username", msgEntity.getUsername());
                            intent.putExtra("appname", msgEntity.getAppname());
                            intent.putExtra("action", msgEntity.getAction());
                            intent.putExtra("ip", msgEntity.getIp());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BoundActivity.this,
                                    R.string.no_voice_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not finish the activity.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_bound);
        activity = this;
        WindowManager m = BoundActivity.this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Sizes the window relative to the display, and the int casts drop fractions: a 1080 x
        // 1920 display gives a 972 x 1344 window.
        p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        getWindow().setAttributes(p);     //设置生效
        // Runs after setContentView so that findViewById finds the layout's views.
        initView();
    }

    private void initView() {
        contentView = (FrameLayout) findViewById(android.R.id.content);
        BaseApplication baseApplication = (BaseApplication) getApplication();
        // The location client comes from the application object and is configured and started each
        // time this dialog is created.
        locationClient = baseApplication.locationClient;
        LocationUtil.initLocationOption(locationClient);
        locationClient.start();
        running = true;
        // The notification preference is reset to "Nonotification" here, again on each new intent,
        // and in both callbacks of requestAuthoneVerify.
        AppPreferences.getInstance().setNotification("Nonotification");
        // Wi-Fi name and MAC are captured once here; requestAuthoneVerify and requestRefuseVerify
        // send these cached values, while confirmLogin reads them again.
        loadNetworkInfo();

        // The source string decides which extras are read below: a scanned QR login carries its
        // data as plain extras, web_scan only an event id and auth type, and the other two a
        // serialized MsgsEntity or PushBean.
        fromSource = getIntent().getStringExtra("from");
        title = getIntent().getStringExtra("title");
        buttonText = getIntent().getStringExtra("button_text");
        isScan = getIntent().getIntExtra("iscan", 0);

        if (fromSource.equals("Capture_login")) {
            qrcode = getIntent().getStringExtra("qrcode");
            once = getIntent().getStringExtra("once");
            appId = getIntent().getStringExtra("qrcodeid");
            // For scanned logins and web scans, the displayed user is the stored account user from
            // getData5, not a value from the request.
            username = AppPreferences.getInstance().getData5();
            appName = getIntent().getStringExtra("appname");
            action = getIntent().getStringExtra("action");
            appLogo = getIntent().getStringExtra("applogo");
            ip = getIntent().getStringExtra("ip");
            loginAuthType = getIntent().getIntExtra("auth_type", 1);
        } else if (fromSource.equals("web_scan")) {
            eventId = getIntent().getStringExtra("event_id");
            webAuthType = getIntent().getStringExtra("auth_type");
            qrcodeType = getIntent().getStringExtra("qrcode_type");
            username = AppPreferences.getInstance().getData5();
        } else if (fromSource.equals("verication_center")) {
            msgEntity = (PushBean.MsgsEntity) getIntent().getSerializableExtra("pushbean");
            appId = msgEntity.getAppid();
            username = msgEntity.getUsername();
            appName = msgEntity.getAppname();
            action = msgEntity.getAction();
            appLogo = msgEntity.getApplogo();
            ip = msgEntity.getIp();
            username = msgEntity.getUsername();
        } else {
            // A push may carry a list of messages, but only the first entry is shown and acted on.
            pushBean = (PushBean) getIntent().getSerializableExtra(
                    "pushbean");
            msgEntity = pushBean.getMsgs().get(
                    0);
            appId = pushBean.getMsgs().get(
                    0).getAppid();
            username = pushBean.getMsgs().get(
                    0).getUsername();
            appName = pushBean.getMsgs().get(
                    0).getAppname();
            action = pushBean.getMsgs().get(
                    0).getAction();
            appLogo = pushBean.getMsgs().get(
                    0).getApplogo();
            ip = pushBean.getMsgs().get(
                    0).getIp();
        }

        appLogoView = (ImageView) findViewById(R.id.iv_app_logo);
        finishView = (ImageView) findViewById(R.id.iv_finish);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        usernameView = (TextView) findViewById(R.id.tv_username);
        eventView = (TextView) findViewById(R.id.tv_event);
        commitButton = (Button) findViewById(R.id.btn_commit);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        commitButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        finishView.setOnClickListener(this);

        appNameView.setText(appName);
        AppPreferences.getInstance().setQrCodeId(appId);
        titleView.setText(title);
        if (StringUtils.isEmpty(action)) {
            eventView.setText(getResources().getString(
                    R.string.request_verifity));
        } else {
            eventView.setText(action);
        }
        // Falls back to the signed-in user from preferences when the request carries no user name.
        if (StringUtils.isEmpty(username)) {
            usernameView.setText(AppPreferences.getInstance().getData5());
        } else {
            usernameView.setText(username);
        }
        commitButton.setText(buttonText);

        // Loads the logo asynchronously at 100 x 100 pixels with rounded corners of 5, showing
        // placeholder images while loading and on failure.
        Glide.with(this).load(appLogo).centerCrop()
                .placeholder(R.mipmap.image_loading)// 占位符
                .error(R.mipmap.image_error)// 错误占位符
                .crossFade()
                .override(100, 100)
                .transform(new RoundedCornerTransform(BoundActivity.this, 5))
                .into(appLogoView);
    }

    @Override
    public void onClick(View v) {
        // Each control only starts an animation here; the actual outcome runs in that animation's
        // end callback.
        switch (v.getId()) {
            case R.id.iv_finish:
                closeWithAnimation();
                break;
            case R.id.btn_commit:
                acceptWithAnimation();
                break;
            case R.id.btn_refuse:
                refuseWithAnimation();
                break;
            default:
                break;
        }
    }

    private void acceptWithAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);

        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Message 1 leads to startAuthFlow; finish() is requested right after posting, so
                // verification screens and requests start as this dialog closes.
                activityHandler.sendEmptyMessage(1);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Animates the whole content frame so the dialog slides out before the outcome is
        // processed.
        contentView.startAnimation(operatingAnim);
    }

    private void refuseWithAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_left);

        operatingAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Message 0 carries the refusal, which the handler turns into a QR refusal, a
                // refuse request or nothing, depending on the source.
                activityHandler.sendEmptyMessage(0);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(operatingAnim);
    }

    /**
     * Closes without posting any message, so unlike refuse, no request is sent to the server.
     */
    private void closeWithAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_left);

        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentView.startAnimation(operatingAnim);
    }

    /**
     * Chooses how to verify after the user accepts. For example, a Capture_login with auth_type 3
     * and a face setting status of 0 falls back to UnlockActivity_WebAuth, while a push request
     * with authtype 3 in the same state only gets a toast via message 5.
     */
    private void startAuthFlow() {
        if ("Capture_login".equals(fromSource)) {
            Intent intent = new Intent();
            switch (loginAuthType) {
                case 1:
                    activityHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    intent.setClass(BoundActivity.this,
                            UnlockActivity_WebAuth.class);
                    // Every Capture_login screen receives iscan 1, from "foreground" and empty ip
                    // and username, and is handed the QR code and once value.
                    intent.putExtra("iscan", 1);
                    intent.putExtra("from", "foreground");
                    intent.putExtra("qrcodeid", appId);
                    intent.putExtra("ip", "");
                    intent.putExtra("username", "");
                    intent.putExtra("appname", appName);
                    intent.putExtra("action", action);
                    intent.putExtra("applogo", appLogo);
                    intent.putExtra("qrcode", qrcode);
                    intent.putExtra("once", once);
                    startActivity(intent);
                    break;
                case 3:
                    FaceDao faceBiz = new FaceDao();
                    if (faceBiz.getSettingStatus(AppPreferences.getInstance().getData5()) != 0) {
                        intent.setClass(BoundActivity.this,
                                FaceIdentifyActivity_WebAuth.class);
                    } else {
                        intent.setClass(BoundActivity.this,
                                UnlockActivity_WebAuth.class);
                    }
                    intent.putExtra("iscan", 1);
                    intent.putExtra("from", "foreground");
                    intent.putExtra("qrcodeid", appId);
                    intent.putExtra("ip", "");
                    intent.putExtra("username", "");
                    intent.putExtra("appname", appName);
                    intent.putExtra("action", action);
                    intent.putExtra("applogo", appLogo);
                    intent.putExtra("qrcode", qrcode);
                    intent.putExtra("once", once);
                    startActivity(intent);
                    break;
                case 4:
                    VoiceBiz voiceBiz = new VoiceBiz();
                    if (voiceBiz.listVoices(AppPreferences.getInstance().getData5()) != null
                            && voiceBiz.listVoices(AppPreferences.getInstance().getData5()).size() != 0) {
                        intent.setClass(BoundActivity.this,
                                VoiceIdentifyActivity_WebAuth.class);
                    } else {
                        intent.setClass(BoundActivity.this,
                                UnlockActivity_WebAuth.class);
                    }
                    intent.putExtra("iscan", 1);
                    intent.putExtra("from", "foreground");
                    intent.putExtra("qrcodeid", appId);
                    intent.putExtra("ip", "");
                    intent.putExtra("username", "");
                    intent.putExtra("appname", appName);
                    intent.putExtra("action", action);
                    intent.putExtra("applogo", appLogo);
                    intent.putExtra("qrcode", qrcode);
                    intent.putExtra("once", once);
                    startActivity(intent);
                    break;
                default:
                    intent.setClass(BoundActivity.this,
                            UnlockActivity_WebAuth.class);
                    intent.putExtra("iscan", 1);
                    intent.putExtra("from", "foreground");
                    intent.putExtra("qrcodeid", appId);
                    intent.putExtra("ip", "");
                    intent.putExtra("username", "");
                    intent.putExtra("appname", appName);
                    intent.putExtra("action", action);
                    intent.putExtra("applogo", appLogo);
                    intent.putExtra("qrcode", qrcode);
                    intent.putExtra("once", once);
                    startActivity(intent);
                    break;
            }
        } else if (fromSource.equals("web_scan")) {
            // webAuthType must hold a number, since parseInt throws NumberFormatException
            // otherwise, and any value other than 1 does nothing.
            switch (Integer.parseInt(webAuthType)) {
                case 1:
                    confirmWebLogin();
                    break;
            }
        } else {
            Intent intent = new Intent();
            // Push requests route through the handler: 1 sends the verify request directly, 2
            // opens the unlock screen, 3 face, 4 voice, and any other number also opens the unlock
            // screen.
            switch (Integer.parseInt(msgEntity.getAuthtype())) {
                case 1:
                    activityHandler.sendEmptyMessage(3);
                    break;
                case 2:
                    activityHandler.sendEmptyMessage(4);
                    break;
                case 3:
                    activityHandler.sendEmptyMessage(5);
                    break;
                case 4:
                    activityHandler.sendEmptyMessage(6);
                    break;
                default:
                    activityHandler.sendEmptyMessage(4);
                    break;
            }

        }

    }

    /**
     * Posts the web scan event id with the current user id; only a result with err 200 gives
     * feedback, as a login_ok toast, while other results and network errors pass without any
     * message.
     */
    private void confirmWebLogin() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("event_id", eventId);
        map.put("user_id", BaseApplication.getCurrentUserId());
        Logger.debug("devlog", "devlog---> user_id" + map.toString());
        PasswordPostRequest request = new PasswordPostRequest(
                "https://auth.example/mobile/v1/user/confirm-web-login",
                new Response.Listener() {

                    // The project's listener hands over the raw response and a key; onResponse
                    // casts the response to JSONObject and delegates here.
                    public void a(JSONObject response, String mydecodekey) {
                        Logger.debug("devlog", "devlog---> cap" + response.toString());
                        WebResponseBean resultBean = JsonParser.fromJson(
                                response.toString(), WebResponseBean.class);
                        if (resultBean.err == 200) {
                            Toast.makeText(BoundActivity.this, getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(Object response, String key) {
                        a((JSONObject) response, key);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);

        RequestManager.getInstance(this).getRequestQueue().add(request);

    }

    /**
     * 捕捉屏幕触屏事件.
     */
    float touchDownX = 0;
    float lastTouchX = 0;
    float touchDownY = 0;
    float lastTouchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records where a touch went down, then leaves the return value to the default handling.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resets the notification preference as the first launch did; the extras of the new intent
        // are not read, so the displayed request stays the one from initView.
        AppPreferences.getInstance().setNotification("Nonotification");
        super.onNewIntent(intent);
    }

    private void loadNetworkInfo() {
        // Without Wi-Fi both values become empty strings rather than staying unset.
        if (!DeviceUtil.isWifiConnected(this)) {
            wifiName = "";
            wifiMac = "";
        } else {
            wifiName = NetWorkUtil.getWifiName(BoundActivity.this);
            wifiMac = NetWorkUtil.getWifiMac(BoundActivity.this);
        }
    }

    /**
     * 验证推送消息
     */

    private void requestAuthoneVerify() {
        // Sends the stored token, user and location fields, the request's app id and the cached
        // Wi-Fi data to the endpoint from BaseApplication's URL set; EncryptedSignedRequest wraps
        // the map, with both encryptParams flags on.
        params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("countrycode", AppPreferences.getInstance().getCountryCode());
        params.put("citycode", AppPreferences.getInstance().getSlot4());
        params.put("address", AppPreferences.getInstance().getSlot5());
        params.put("appid", appId);
        params.put("wifi_name", wifiName);
        params.put("wifi_mac", wifiMac);
        params.put("sceret", AppConstants.secretKey);

        String authonekey = BaseApplication.getUrls().getAuthonekey();
        Response.Listener successListener = new Response.Listener() {

            public void a(JSONObject response, String key) {
                AppPreferences.getInstance().setNotification("Nonotification");
                RegistUserBean authone = JsonParser.fromJson(
                        response.toString(), RegistUserBean.class);
                // A flag of "0" means success and stays silent; any other flag shows the message
                // mapped to error_code in ErrorMessages.
                if (!authone.flag.equals("0")) {
                    Toast.makeText(
                            BoundActivity.this,
                            ErrorMessages.errorMessages
                                    .get(authone.error_code), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onResponse(Object response, String key) {
                a((JSONObject) response, key);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the error through ErrorToaster and closes the activity.
                AppPreferences.getInstance().setNotification("Nonotification");
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(authonekey,
                successListener, errorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(BoundActivity.this).getRequestQueue()
                .add(request);
    }

    /**
     * 取消登陆验证
     */
    private void requestRefuseVerify() {
        // Sends the same fields as requestAuthoneVerify to the refuse endpoint; unlike it, a
        // failure only shows the error, without calling finish or resetting the notification
        // preference.
        params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("countrycode", AppPreferences.getInstance().getCountryCode());
        params.put("citycode", AppPreferences.getInstance().getSlot4());
        params.put("address", AppPreferences.getInstance().getSlot5());
        params.put("appid", appId);
        params.put("wifi_name", wifiName);
        params.put("wifi_mac", wifiMac);
        params.put("sceret", AppConstants.secretKey);

        String refuse = BaseApplication.getUrls().getRefuse();
        Response.Listener successListener = new Response.Listener() {

            public void a(JSONObject response, String key) {
                RegistUserBean authone = JsonParser.fromJson(
                        response.toString(), RegistUserBean.class);
                if (!authone.flag.equals("0")) {
                    Toast.makeText(
                            BoundActivity.this,
                            ErrorMessages.errorMessages
                                    .get(authone.error_code), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onResponse(Object response, String key) {
                a((JSONObject) response, key);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(refuse,
                successListener, errorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(BoundActivity.this).getRequestQueue()
                .add(request);
    }

    /**
     * 二维码登陆确认
     */
    private void confirmLogin(String agree) {
        // agree is "1" when accepted through message 2 and "0" when refused through message 0, and
        // it is sent with the QR code and once value from the intent.
        params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("agree", agree);
        params.put("qrcode", qrcode);
        params.put("once", once);
        // Wi-Fi name and MAC are read fresh here, not taken from the values cached by
        // loadNetworkInfo.
        params.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        params.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("countrycode", AppPreferences.getInstance().getCountryCode());
        params.put("citycode", AppPreferences.getInstance().getSlot4());
        params.put("address", AppPreferences.getInstance().getSlot5());
        // The device IMEI is sent as device_token.
        params.put("device_token", DeviceUtil.getImei(this));
        params.put("sceret", AppConstants.secretKey);

        String confirmqr = BaseApplication.getUrls().getConfirmqr();
        Response.Listener successListener = new Response.Listener() {

            public void a(JSONObject response, String key) {
                RegistUserBean authone = JsonParser.fromJson(
                        response.toString(), RegistUserBean.class);
                // Both outcomes finish the activity; a non-zero flag first shows the message
                // mapped to error_code.
                if (authone.flag.equals("0")) {
                    finish();
                } else {
                    Toast.makeText(
                            BoundActivity.this,
                            ErrorMessages.errorMessages
                                    .get(authone.error_code), Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }

            @Override
            public void onResponse(Object response, String key) {
                a((JSONObject) response, key);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also finishes the activity after showing the error, so the
                // dialog never stays open after a QR confirmation attempt.
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(confirmqr,
                successListener, errorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(BoundActivity.this).getRequestQueue()
                .add(request);
    }

}
