/*
 * Lets the current user choose which verification method is active: fingerprint, face or voice,
 * plus a separate gesture on/off toggle. onResume reads the face and voice states (0, 1 or 2) from
 * FaceDao and VoiceBiz and the secretB preference, copies them into the allowed flags in
 * AppPreferences and draws the check icons. A tap picks a switch type and calls
 * switchVerificationMode, which posts an encrypted, signed request. Only when the server answers
 * with flag "0" does the callback write the new state to preferences and the DAOs, so local state
 * changes only after the server accepts. The gesture row is enabled only while at least one of
 * fingerprint, face or voice is on.
 */
package com.telbevo.app.android.activity.my.verification;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.face.FaceRecognitionActivity;
import com.telbevo.app.android.activity.voice.RegistVoiceActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.BaseResponse;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.fingerprint.FingerprintHandler;
import com.telbevo.app.android.fingerprint.FingerprintHelper;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 标题：验证方式设置界面
 */
public class VerificationModeActivity extends BaseActivity {
    private ImageView ivFingerprintCheck, ivFaceCheck, ivVoiceCheck, ivGestureCheck;
    private RelativeLayout rlFingerprint, rlFace, rlVoice;
    private LinearLayout llGesture;
    private View viewLineFingerprint, viewVerificationMode;

    /**
     * Read by the enrollment branch of onViewClick and by identifyListener.
     */
    private SpassFingerprint spassFingerprint;
    /**
     * Both flags are set from the same test, whether FingerprintHelper.createHandler returned a
     * handler. fingerprintSupported decides whether the fingerprint row is shown;
     * biometricSupported picks the click path below API 23.
     */
    private boolean fingerprintSupported, biometricSupported;
    /**
     * Mode code passed to switchVerificationMode as a string. The callback handles 2 (turn face,
     * voice and fingerprint off), 3 (face on), 4 (voice on) and 5 (fingerprint on).
     */
    private int switchType;
    private String username;
    private FingerprintHandler fingerprintHelper;
    private TelbevoDao userSettingDao;
    private FaceDao faceInfoDao;
    private VoiceBiz voiceInfoDao;
    /**
     * Guards in the enrollment branch of onViewClick. registering is cleared by
     * registerListener.onFinished and identifying by identifyListener.onFinished, so a new
     * registration cannot start while either is in progress.
     */
    private boolean identifying = false;
    private boolean registering = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_mode;
    }

    @Override
    protected void initData() {
        //初始化头布局
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.set_manager);
        setBackClick();
    }

    @Override
    protected void initViews() {
        userSettingDao = new TelbevoDao();
        faceInfoDao = new FaceDao();
        voiceInfoDao = new VoiceBiz();
        // Read once here for DAO writes and click checks, while onResume and the request callback
        // read getData5 again each time.
        username = AppPreferences.getInstance().getData5();
        //初始化指纹相关设置
        fingerprintHelper = FingerprintHelper.createHandler(this);
        // A null handler means the device offers no fingerprint support, so the row is hidden in
        // onResume.
        if (fingerprintHelper == null){
            fingerprintSupported = false;
            biometricSupported = false;
        }else {
            fingerprintSupported = true;
            biometricSupported = true;
        }

        ivFingerprintCheck = (ImageView) findViewById(R.id.cb_fingerprint_verification);
        ivFaceCheck = (ImageView) findViewById(R.id.cb_face_verification);
        ivVoiceCheck = (ImageView) findViewById(R.id.cb_voice_verification);
        ivGestureCheck = (ImageView) findViewById(R.id.cb_gesture_verification);
        rlFingerprint = (RelativeLayout) findViewById(R.id.rl_fingerprint_verification);
        viewLineFingerprint = findViewById(R.id.view_line_fingerprint);
        rlFace = (RelativeLayout) findViewById(R.id.rl_face_verification);
        rlVoice = (RelativeLayout) findViewById(R.id.rl_voice_verification);
        llGesture = (LinearLayout) findViewById(R.id.ll_gesture_verification);
        viewVerificationMode = findViewById(R.id.view_verification_mode);

        // These clicks are routed to onViewClick, which switches on the view ids.
        rlFingerprint.setOnClickListener(this);
        rlFace.setOnClickListener(this);
        rlVoice.setOnClickListener(this);
        ivGestureCheck.setOnClickListener(this);
        llGesture.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The state is rebuilt on every resume, so changes made on the face or voice enrollment
        // screens show up when the user comes back.
        super.onResume();
        //显示状态信息
        int faceStatus = faceInfoDao.getSettingStatus(AppPreferences.getInstance().getData5());
        int voiceStatus = voiceInfoDao.getVoiceState(AppPreferences.getInstance().getData5());
        if (AppPreferences.getInstance().isGestureAllowed()) {
            ivGestureCheck.setImageResource(R.mipmap.icon_cb_select);
        } else {
            ivGestureCheck.setImageResource(R.mipmap.icon_cb_normal);
        }
        //如果设备不支持指纹,则隐藏该选择项
        if (!fingerprintSupported) {
            // The row, its divider and view_verification_mode are hidden, and secretB is forced to
            // "0" so fingerprint counts as off in the checks below.
            rlFingerprint.setVisibility(View.GONE);
            viewLineFingerprint.setVisibility(View.GONE);
            viewVerificationMode.setVisibility(View.GONE);
            AppPreferences.getInstance().setSecretB("0");
        }
        // States 0 and 1 both show unchecked and clear the flag; only 2 checks the icon. Any other
        // value leaves the icon and the flag as they were.
        switch (faceStatus) {
            case 0://未录入生物信息
                ivFaceCheck.setImageResource(R.mipmap.bg_verification_normal);
                AppPreferences.getInstance().setFaceAllowed(false);
                break;
            case 1://录入但 未开启
                ivFaceCheck.setImageResource(R.mipmap.bg_verification_normal);
                AppPreferences.getInstance().setFaceAllowed(false);
                break;
            case 2://开启面部识别
                ivFaceCheck.setImageResource(R.mipmap.bg_verification_select);
                AppPreferences.getInstance().setFaceAllowed(true);
                break;
        }
        switch (voiceStatus) {
            case 0://未录入生物信息
                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_normal);
                AppPreferences.getInstance().setVoiceAllowed(false);
                break;
            case 1://录入但 未开启
                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_normal);
                AppPreferences.getInstance().setVoiceAllowed(false);
                break;
            case 2://开启语音识别
                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_select);
                AppPreferences.getInstance().setVoiceAllowed(true);
                break;
        }
        //指纹是否被允许使用
        if (!biometricSupported && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            AppPreferences.getInstance().setSecretB("0");
        }else if (AppPreferences.getInstance().getSecretB().equals("0") || AppPreferences.getInstance().getSecretB().equals("")) {
            ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_normal);
        } else {
            // Face or voice at state 2 takes precedence. For example, secretB "2" with faceStatus
            // 2 shows face checked and fingerprint unchecked.
            if (faceStatus == 2 || voiceStatus == 2) {
                ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_normal);
            } else {
                ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_select);
            }
        }
        //手势是否允许使用
        if (AppPreferences.getInstance().getSecretB().equals("0") && !AppPreferences.getInstance().isVoiceAllowed()
                && !AppPreferences.getInstance().isFaceAllowed()) {
            // Only the exact value "0" counts as fingerprint off here, so an empty secretB leaves
            // the row enabled. A disabled row ignores taps, so gesture can only be turned off
            // while another method is on.
            llGesture.setEnabled(false);
        } else {
            llGesture.setEnabled(true);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fingerprint_verification://指纹验证
                // On API 23 and above, or below it with a handler, the tap toggles fingerprint. If
                // it is off ("0" or empty) the code requests type 5; otherwise it requests type 2,
                // which turns every method off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AppPreferences.getInstance().getSecretB().equals("0") || AppPreferences.getInstance().getSecretB().equals("")) {
                        switchType = 5;
                    } else {
                        switchType = 2;
                    }
                    switchVerificationMode(switchType + "");
                }else if (biometricSupported) {
                    if (AppPreferences.getInstance().getSecretB().equals("0") || AppPreferences.getInstance().getSecretB().equals("")) {
                        switchType = 5;
                    } else {
                        switchType = 2;
                    }
                    switchVerificationMode(switchType + "");
                } else {
                    // Starts fingerprint enrollment through SpassFingerprint. An
                    // UnsupportedOperationException from the device is reported as not supported.
                    try {
                        // An identification in progress blocks registration. registering is set
                        // before registerFinger, so a second tap before registerListener fires
                        // only shows a toast.
                        if (!identifying) {
                            if (!registering) {
                                registering = true;
                                spassFingerprint.registerFinger(this, registerListener);
                            } else {
                                showToastRes(R.string.finger_regist);
                            }
                        } else {
                            showToastRes(R.string.cancle_sure);
                        }
                    } catch (UnsupportedOperationException ex) {
                        showToastRes(R.string.device_not_support);
                    }
                }
                break;
            case R.id.rl_face_verification://人脸识别
                // State 0 means nothing is enrolled, so the dialog offers enrollment. State 2
                // requests type 2, which turns face off along with everything else, and state 1
                // requests type 3, which turns it on. Each check reads the DAO again.
                if (faceInfoDao.getSettingStatus(username) == 0) {
                    showEnableDialog(3);
                } else {
                    if (faceInfoDao.getSettingStatus(username) == 2) {
                        switchType = 2;
                    } else {
                        switchType = 3;
                    }
                    switchVerificationMode(switchType + "");
                }
                break;
            case R.id.rl_voice_verification://语音识别
                // Same pattern as face: 0 opens the enrollment dialog, 2 requests type 2 to turn
                // voice off, and 1 requests type 4 to turn it on.
                if (voiceInfoDao.getVoiceState(username) == 0) {
                    showEnableDialog(4);
                } else {
                    if (voiceInfoDao.getVoiceState(username) == 2) {
                        switchType = 2;
                    } else {
                        switchType = 4;
                    }
                    switchVerificationMode(switchType + "");
                }
                break;
            case R.id.ll_gesture_verification://手势状态,直接读取配置,标记是否允许使用手势识别
                // This toggle is stored locally only; no request is sent and no other method is
                // changed.
                if (AppPreferences.getInstance().isGestureAllowed()) {
                    ivGestureCheck.setImageResource(R.mipmap.icon_cb_normal);
                    AppPreferences.getInstance().setGestureAllowed(false);
                } else {
                    ivGestureCheck.setImageResource(R.mipmap.icon_cb_select);
                    AppPreferences.getInstance().setGestureAllowed(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换验证方式
     */
    public void switchVerificationMode(final String switchType) {
        //显示进度条
        showLoadingNotCancelable();
        //组拼参数
        Map<String, String> param = new HashMap<>();
        //获取到随机码
        param.put("token", AppPreferences.getInstance().getData4());
        //获取到用户名
        param.put("username", AppPreferences.getInstance().getData5());
        //获取到私钥
        param.put("sceret", AppConstants.secretKey);
        // Type 5 is sent to the server with the same switch value as type 2. The two differ only
        // in what the success callback stores, where 5 sets secretB to "2".
        if (switchType.equals("5")) {
            param.put("switch", "2");
        } else {
            param.put("switch", switchType);
        }
        //发起请求
        EncryptedSignedRequest request = new EncryptedSignedRequest(((BaseApplication) getApplicationContext()).getUrls().getUPDATE_SWITCH(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String key) {
                //隐藏进度条
                hideLoading();
                // If the response cannot be parsed into a BaseResponse, only the loading dialog is
                // hidden and no state changes.
                BaseResponse baseResponse = JsonParser.fromJson(response.toString(), BaseResponse.class);
                if (baseResponse != null) {
                    // Flag "0" is success; any other flag shows the message that ErrorMessages
                    // maps to error_code.
                    if (baseResponse.flag.equals("0")) {
                        // States are read again at response time so that a method at 0 (not
                        // enrolled) stays at 0 when the other methods are reset to 1.
                        int faceStatus = faceInfoDao.getSettingStatus(AppPreferences.getInstance().getData5());
                        int voiceStatus = voiceInfoDao.getVoiceState(AppPreferences.getInstance().getData5());
                        String secretB = AppPreferences.getInstance().getSecretB();
                        // Only 2 to 5 come from onViewClick. Any other number changes nothing in
                        // the switch, though the gesture check after it still runs.
                        switch (Integer.parseInt(switchType)) {
                            case 2: //恢复默认值0
                                // Everything is turned off. Gesture is switched on if it was off,
                                // and the check after the switch then disables its row, so gesture
                                // stays selected but locked.
                                AppPreferences.getInstance().setSecretB("0");
                                AppPreferences.getInstance().setFaceAllowed(false);
                                AppPreferences.getInstance().setVoiceAllowed(false);
                                // Status 1 means enrolled but not enabled. Writing 1 to each
                                // enrolled biometric, and keeping 0 for one not enrolled, ensures
                                // that no biometric mode remains active after a reset.
                                faceInfoDao.updateSettingStatus(username, faceStatus == 0 ? 0 : 1);
                                voiceInfoDao.updateVoiceState(username, voiceStatus == 0 ? 0 : 1);
                                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_normal);
                                ivFaceCheck.setImageResource(R.mipmap.bg_verification_normal);
                                ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_normal);
                                if (!AppPreferences.getInstance().isGestureAllowed()) {
                                    AppPreferences.getInstance().setGestureAllowed(true);
                                    ivGestureCheck.setImageResource(R.mipmap.icon_cb_select);
                                }
                                break;
                            case 3:
                                // Face is set to 2 and voice drops to 1 unless it was never
                                // enrolled. secretB "0" turns fingerprint off, so only face is
                                // active.
                                AppPreferences.getInstance().setSecretB("0");
                                AppPreferences.getInstance().setFaceAllowed(true);
                                AppPreferences.getInstance().setVoiceAllowed(false);
                                faceInfoDao.updateSettingStatus(username, 2);
                                voiceInfoDao.updateVoiceState(username, voiceStatus == 0 ? 0 : 1);
                                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_normal);
                                ivFaceCheck.setImageResource(R.mipmap.bg_verification_select);
                                ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_normal);
                                llGesture.setEnabled(true);
                                break;
                            case 4:
                                AppPreferences.getInstance().setSecretB("0");
                                AppPreferences.getInstance().setFaceAllowed(false);
                                // Mirror of case 3 with voice as the only active method.
                                AppPreferences.getInstance().setVoiceAllowed(true);
                                faceInfoDao.updateSettingStatus(username, faceStatus == 0 ? 0 : 1);
                                voiceInfoDao.updateVoiceState(username, 2);
                                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_select);
                                ivFaceCheck.setImageResource(R.mipmap.bg_verification_normal);
                                ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_normal);
                                llGesture.setEnabled(true);
                                break;
                            case 5:
                                // secretB "2" marks fingerprint as on, and face and voice drop to
                                // 1 where they are enrolled.
                                AppPreferences.getInstance().setSecretB("2");
                                AppPreferences.getInstance().setFaceAllowed(false);
                                AppPreferences.getInstance().setVoiceAllowed(false);
                                faceInfoDao.updateSettingStatus(username, faceStatus == 0 ? 0 : 1);
                                voiceInfoDao.updateVoiceState(username, voiceStatus == 0 ? 0 : 1);
                                ivVoiceCheck.setImageResource(R.mipmap.bg_verification_normal);
                                ivFaceCheck.setImageResource(R.mipmap.bg_verification_normal);
                                ivFingerprintCheck.setImageResource(R.mipmap.bg_verification_select);
                                llGesture.setEnabled(true);
                                break;
                        }
                        //手势是否允许使用
                        if (AppPreferences.getInstance().getSecretB().equals("0") && !AppPreferences.getInstance().isVoiceAllowed()
                                && !AppPreferences.getInstance().isFaceAllowed()) {
                            // Recomputed after every case with the same rule onResume uses. After
                            // case 2 this disables the row; after cases 3, 4 and 5 it enables it.
                            llGesture.setEnabled(false);
                        } else {
                            llGesture.setEnabled(true);
                        }
                    } else {
                        // Server-side rejection leaves all local state and icons unchanged.
                        showLongToast(ErrorMessages.errorMessages.get(baseResponse.error_code));
                    }
                }
            }
        }, errorListener, param);
        //设置超时时间
        request.setTimeout(5000);
        //是否加密签名
        request.encryptParams(true, true);
        //发起请求
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    //网络请求回调
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            //隐藏进度条
            hideLoading();
            // On a network failure the icons and preferences keep their previous values, because
            // they are only written on success.
            ErrorToaster.showError(volleyError);
        }
    };

    /**
     * Only logs the identification result and clears identifying; it does not change any
     * verification setting.
     */
    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            Logger.error("identify finished : reason=" + getEventStatusName(eventStatus));
            identifying = false;
            // The index stays 0 when getIdentifiedFingerprintIndex throws IllegalStateException,
            // so the success log can still print.
            int FingerprintIndex = 0;
            try {
                FingerprintIndex = spassFingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                Logger.error(ise.getMessage());
            }
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                Logger.error("onFinished() : Identify authentification Success with FingerprintIndex : " + FingerprintIndex);


            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS) {
                Logger.error("onFinished() : Password authentification Success");
            } else {
                Logger.error("onFinished() : Authentification Fail for identify");
            }
        }

        @Override
        public void onReady() {
            Logger.error("identify state is ready");
        }

        @Override
        public void onStarted() {
            Logger.error("User touched fingerprint sensor!");
        }
    };

    private SpassFingerprint.RegisterListener registerListener = new SpassFingerprint.RegisterListener() {
        @Override
        public void onFinished() {
            // Clearing the flag lets the next tap on the fingerprint row start a new registration.
            registering = false;
            Logger.error("RegisterListener.onFinished()");
        }
    };

    /**
     * Maps SpassFingerprint status codes to names for logging. Codes not listed here, including
     * plain failure, are reported as STATUS_AUTHENTIFICATION_FAILED.
     */
    private static String getEventStatusName(int eventStatus) {
        switch (eventStatus) {
            case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case SpassFingerprint.STATUS_QUALITY_FAILED:
                return "STATUS_QUALITY_FAILED";
            case SpassFingerprint.STATUS_USER_CANCELLED:
                return "STATUS_USER_CANCELLED";
            case SpassFingerprint.STATUS_TIMEOUT_FAILED:
                return "STATUS_TIMEOUT";
            case SpassFingerprint.STATUS_SENSOR_FAILED:
                return "STATUS_SENSOR_ERROR";
            case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            case SpassFingerprint.STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }

    boolean pendingSwitch = false;

    /**
     * dialogType uses the same codes as the switch types, 3 for face and 4 for voice. Any other
     * value leaves title and message empty, and confirming then only finishes the activity.
     */
    private void showEnableDialog(final int dialogType) {
        String title = "";
        String context = "";
        switch (dialogType) {
            case 3:
                title = getResources().getString(R.string.set_face_verify);
                context = getResources().getString(R.string.no_face_message);
                break;
            case 4:
                title = getResources().getString(R.string.set_voice_verify);
                context = getResources().getString(R.string.no_voice_message);
                break;
        }
        DialogHelper.showTwoButtonDialog(this, getResources().getString(R.string.cancel), getResources().getString(R.string.create_info),
                title, context, true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirm opens the matching enrollment screen and finishes this one, so
                        // returning from enrollment does not come back here. Cancel does nothing.
                        switch (dialogType) {
                            case 3:
                                startPage(FaceRecognitionActivity.class);
                                break;
                            case 4:
                                startPage(RegistVoiceActivity.class);
                                break;
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }
}
