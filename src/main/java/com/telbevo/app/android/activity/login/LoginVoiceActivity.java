/*
 * Runs a voiceprint check against an eight-digit spoken prompt and, on a pass, sends the user on
 * to the next screen. onCreate reads the launch extras, creates the shared static SpeakerVerifier
 * and then builds the views. That order matters because building the views draws the first prompt
 * from the verifier. Pressing the microphone icon beeps, disables the icon, starts a pulsing scale
 * animation and opens a listening session with the prompt and the stored auth id. verifierListener
 * then resizes the pulse by volume and, on result or error, re-enables the icon and either updates
 * the tip, icon and prompt or starts the next activity.
 */
package com.telbevo.app.android.activity.login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.auth.WebAuthActivity;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.TintManager;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.permissions.LoginVoicePermissions;
import com.telbevo.app.android.utils.DelayUtils;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;

import permissions.dispatcher.PermissionRequest;

/**
 * 声纹认证界面
 */
public class LoginVoiceActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Eight labels, one per prompt digit, filled left to right by refreshPasswordDigits.
     */
    private TextView digitLabel1;
    private TextView digitLabel2;
    private TextView digitLabel3;
    private TextView digitLabel4;
    private TextView digitLabel5;
    private TextView digitLabel6;
    private TextView digitLabel7;
    private TextView digitLabel8;
    private TextView identifyTipView;//识别结果提示
    private ImageView voiceIcon;//语音按键
    private ImageView resultIcon;//语音处理结果图标
    private RelativeLayout speakLayout;
    private TextView voiceTipView;
    /**
     * Static, so every instance of this activity shares it. It is created in onCreate and replaced
     * by SpeakerVerifier.getVerifier() each time startVerify runs.
     */
    private static SpeakerVerifier verifier;
    private MediaPlayer mediaPlayer = null;
    private boolean listening = false;
    private long lastActionTime = 0;
    /**
     * Built in onCreate under external storage and sent as isv_audio_path in startVerify.
     */
    private String audioPath;
    /**
     * Last volume accepted by the throttled onVolumeChanged; it only chooses the pulse size.
     */
    private int currentVolume = 0;

    public static boolean isVoiceLoginShowing = false;

    /**
     * From the voice_number extra, default 0. When a session fails with error code 10116, a value
     * of 1 shows an inline message and any other value opens showCancelDialog.
     */
    private int voiceNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_voice);
        applyStatusBarTint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LoginVoicePermissions.requestAudioStoragePermission(LoginVoiceActivity.this);
        }

        dbHelper = new VoiceBiz();
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/verify.pcm";
        // Extras are read once here. getStringExtra gives null for absent keys and so overwrites
        // the "" defaults of loginSource and authToken, which is why later checks are written as
        // "login".equals(loginSource). launchFrom's default of -1 becomes 0 when absent.
        voiceNumber = getIntent().getIntExtra("voice_number", 0);
        launchFrom = getIntent().getIntExtra("from", 0);
        loginSource = getIntent().getStringExtra("islogin");
        webAuthFlag = getIntent().getStringExtra("webauth");
        authToken = getIntent().getStringExtra("token");
        // A nonzero init code shows a long toast with the localized failure text followed by the
        // raw code; the screen still loads.
        verifier = SpeakerVerifier.createVerifier(LoginVoiceActivity.this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode != 0) {
                    String fail = getResources().getString(R.string.yinqing_fail);
                    Toast.makeText(LoginVoiceActivity.this, fail + errorCode,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Must come after createVerifier, because initViews calls refreshPasswordDigits, which
        // asks verifier for the prompt.
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBarTint() {
        // The translucent status flag is applied only from KitKat on. The tint manager below runs
        // on every version and colors both the status and navigation bars with R.color.zise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
        TintManager tintManager = new TintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.zise));
    }

    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        digitLabel1 = (TextView) findViewById(R.id.tv1);
        digitLabel2 = (TextView) findViewById(R.id.tv2);
        digitLabel3 = (TextView) findViewById(R.id.tv3);
        digitLabel4 = (TextView) findViewById(R.id.tv4);
        digitLabel5 = (TextView) findViewById(R.id.tv5);
        digitLabel6 = (TextView) findViewById(R.id.tv6);
        digitLabel7 = (TextView) findViewById(R.id.tv7);
        digitLabel8 = (TextView) findViewById(R.id.tv8);
        identifyTipView = (TextView) findViewById(R.id.tv_identify_tip);
        voiceTipView = (TextView) findViewById(R.id.tv_voice_tip);
        speakLayout = (RelativeLayout) findViewById(R.id.speak_layout);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        resultIcon = (ImageView) findViewById(R.id.iv_voice_result);
        // Only the microphone icon takes touches; the back row is handled by onClick.
        voiceIcon.setOnTouchListener(this);
        refreshPasswordDigits();
    }

    /**
     * 刷新秘密口令的数字
     */
    private void refreshPasswordDigits() {
        // generatePassword(8) supplies the prompt, and each substring(i, i+1) puts one character
        // in label i+1, so the code relies on at least eight characters. The same string is later
        // sent as ptxt, so what the user reads is what the speech is checked against.
        generatedPassword = verifier.generatePassword(8);
        digitLabel1.setText(generatedPassword.substring(0, 1));
        digitLabel2.setText(generatedPassword.substring(1, 2));
        digitLabel3.setText(generatedPassword.substring(2, 3));
        digitLabel4.setText(generatedPassword.substring(3, 4));
        digitLabel5.setText(generatedPassword.substring(4, 5));
        digitLabel6.setText(generatedPassword.substring(5, 6));
        digitLabel7.setText(generatedPassword.substring(6, 7));
        digitLabel8.setText(generatedPassword.substring(7, 8));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Leaving from the login entry records biological_no_login before finishing; other
                // entries just finish.
                if ("login".equals(loginSource)) {
                    AppPreferences.getInstance().setBiologicalLogin("biological_no_login");
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    /**
     * 按下去声音。
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts a session. Android skips a touch listener while its view is
        // disabled, so the icon ignores further presses until onResult or onError re-enables it,
        // and sessions cannot overlap. Returning false leaves the event unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playBeep(R.raw.beep);
                voiceIcon.setEnabled(false);
                animateScale(voiceIcon, 1.1f);
                identifyTipView.setVisibility(View.INVISIBLE);
                voiceTipView.setVisibility(View.INVISIBLE);
                resultIcon.setVisibility(View.INVISIBLE);
                speakLayout.setVisibility(View.INVISIBLE);
                startVerify();
                break;
            default:
                break;
        }
        return false;
    }

    private void playBeep(int rawId) {
        // A new MediaPlayer is created on each press; the field keeps only the latest one.
        mediaPlayer = MediaPlayer.create(this, rawId);
        mediaPlayer.start();
    }

    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    AnimatorSet scaleAnimatorSet;

    /**
     * Builds and starts a pulse that repeats until end() is called. Each cycle lasts 2000 ms, and
     * CycleInterpolator(1) runs a full sine wave over the 1.0-to-l range, so the scale goes 1.0 →
     * l → 1.0 → 2−l → 1.0. With l = 1.1 it swings between 0.9 and 1.1, and l = 1.0 holds the icon
     * still. The fields are overwritten, so an older set stops only if end() was called on it
     * first.
     */
    public void animateScale(View view, float l) {
        scaleAnimatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(view,
                "scaleX", 1.0f, l);
        scaleYAnimator = ObjectAnimator.ofFloat(view,
                "scaleY", 1.0f, l);
        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setInterpolator(new CycleInterpolator(1f));
        scaleYAnimator.setDuration(2000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setInterpolator(new CycleInterpolator(1f));
        scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        scaleAnimatorSet.start();
    }

    private void startVerify() {
        verifier.setParameter("params", null);
        verifier.setParameter("isv_audio_path", audioPath);
        // From here on, settings go to the instance getVerifier() returns, which also becomes the
        // static field that refreshPasswordDigits and the listener use.
        verifier = SpeakerVerifier.getVerifier();
        verifier.setParameter("sst", "verify");
        // 设置前后端点
        verifier.setParameter("vad_bos", "5000");
        verifier.setParameter("vad_eos", "800");
        verifier.setParameter("audio_source", "" + MediaRecorder.AudioSource.VOICE_RECOGNITION);
        // The prompt on screen is the text the spoken digits are compared with.
        verifier.setParameter("ptxt", generatedPassword);
        // auth_id comes from VoiceBiz, looked up by AppPreferences data5.
        String mAuthId = dbHelper.getVoiceName(AppPreferences.getInstance().getData5());
        verifier.setParameter("auth_id", mAuthId);
        verifier.setParameter("pwdt", "3");
        // Results arrive in verifierListener, which stops the session on both result and error.
        verifier.startListening(verifierListener);
    }

    /**
     * Written by refreshPasswordDigits and read by startVerify. It changes after each failure, so
     * a retry always uses new digits.
     */
    private String generatedPassword;
    /**
     * This field, launchFrom, loginSource and authToken are all filled from the launch extras in
     * onCreate.
     */
    private String webAuthFlag;
    private int launchFrom = -1;
    private String loginSource = "";//是不是从登录页入口进来
    private String authToken = "";

    /**
     * Receives the session callbacks. onVolumeChanged resizes the pulse, onEndOfSpeech shows a
     * checking message, and onResult or onError close the session and update the screen.
     */
    VerifierListener verifierListener = new VerifierListener() {

        // Starts at 0, so the first volume callback always passes the one-second throttle.
        private long lastVolumeTime;

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Volume updates are taken at most once per second. A level up to 1 gives a 1.1 pulse
            // and 3 to 5 gives 1.2; every other level, including the whole run of branches from 6
            // upward, gives 1.3. For example, level 4 arriving 1200 ms after the last accepted
            // update restarts the pulse at 1.2, and another update 300 ms later is ignored.
            long timestamps = System.currentTimeMillis();
            if (timestamps - lastVolumeTime > 1000) {
                currentVolume = i;
                if (currentVolume <= 1) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.1f);
                } else if (currentVolume < 6 && currentVolume >= 3) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.2f);
                } else if (currentVolume >= 6 && currentVolume < 9) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 9 && currentVolume < 12) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 12 && currentVolume < 15) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 15 && currentVolume < 18) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 18 && currentVolume < 21) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 21 && currentVolume < 24) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 24 && currentVolume < 27) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 27 && currentVolume < 30) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 30 && currentVolume < 33) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 33 && currentVolume < 36) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else if (currentVolume >= 36 && currentVolume < 39) {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                } else {
                    scaleAnimatorSet.end();
                    animateScale(voiceIcon, 1.3f);
                }
                lastVolumeTime = timestamps;
            }
        }

        @Override
        public void onResult(VerifierResult result) {
            // Stops the session, ends the pulse and re-enables the icon before branching, so every
            // outcome leaves the screen ready for another press.
            verifier.stopListening();
            scaleAnimatorSet.end();
            voiceIcon.setEnabled(true);
            DelayUtils.vibrate(LoginVoiceActivity.this, 400);
            // When ret is 0 the score decides: above 70.0 passes, and 70.0 or less fails.
            if (result.ret == 0) {
                Double score = result.score;
                if (score > 70.0) {
                    identifyTipView.setVisibility(View.VISIBLE);
                    resultIcon.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);
                    resultIcon.setImageResource(R.mipmap.icon_voice_success);
                    identifyTipView.setText(R.string.check_ok);
                    // A pass sets flag1 before navigating.
                    AppPreferences.getInstance().setFlag1(true);
                    // A non-empty webauth extra opens WebAuthActivity only when it equals
                    // "webauth"; any other value leaves this screen open showing success. Without
                    // that extra, a non-empty token is stored as data4 and MainActivity opens.
                    if (StringUtils.isNotEmpty(webAuthFlag)) {
                        if (webAuthFlag.equals("webauth")) {
                            Intent intent = new Intent();
                            intent.setClass(LoginVoiceActivity.this, WebAuthActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        if (StringUtils.isNotEmpty(authToken)) {
                            AppPreferences.getInstance().setData4(authToken);
                        }
                        Intent intent = new Intent();
                        intent.setClass(LoginVoiceActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A low score shows the failure state with the voice tip, draws new digits and
                    // holds the icon still at scale 1.0.
                    identifyTipView.setVisibility(View.VISIBLE);
                    resultIcon.setVisibility(View.VISIBLE);
                    voiceTipView.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);
                    refreshPasswordDigits();
                    animateScale(voiceIcon, 1.0f);
                    identifyTipView.setText(R.string.check_fail);
                    resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                }
            } else {
                identifyTipView.setVisibility(View.VISIBLE);
                resultIcon.setVisibility(View.VISIBLE);
                voiceTipView.setVisibility(View.VISIBLE);
                speakLayout.setVisibility(View.VISIBLE);
                refreshPasswordDigits();
                animateScale(voiceIcon, 1.0f);
                // Codes 11607, 11604, 11606 and 11603 each pick their own message resource. Every
                // other code, 11600, 11602 and 11608 included, shows check_fail. All cases show
                // the failure icon.
                switch (result.err) {
                    case 11600:
                        identifyTipView.setText(R.string.check_fail);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11602:
                        identifyTipView.setText(R.string.check_fail);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11608:
                        identifyTipView.setText(R.string.check_fail);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;

                    case 11607:
                        identifyTipView.setText(R.string.context_error);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;

                    case 11604:
                        identifyTipView.setText(R.string.voice_low);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11606:
                        identifyTipView.setText(R.string.voice_store);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11603:
                        identifyTipView.setText(R.string.voice_noise);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    default:
                        identifyTipView.setText(R.string.check_fail);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                }
            }

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError speechError) {
            // Stops the session and draws new digits before choosing a message, so the next press
            // uses a fresh prompt.
            verifier.stopListening();
            DelayUtils.vibrate(LoginVoiceActivity.this, 400);
            refreshPasswordDigits();
            switch (speechError.getErrorCode()) {
                // For error 10116, a voiceNumber of 1 shows errorcode37 inline; any other value
                // opens showCancelDialog.
                case 10116:
                    scaleAnimatorSet.end();
                    voiceIcon.setEnabled(true);
                    voiceTipView.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);
                    if (voiceNumber == 1) {
                        identifyTipView.setText(R.string.errorcode37);
                        identifyTipView.setVisibility(View.VISIBLE);
                        resultIcon.setVisibility(View.VISIBLE);
                        resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                    } else {
                        showCancelDialog();
                    }
                    break;
                default:
                    // Every other error code shows check_fail with the failure icon.
                    scaleAnimatorSet.end();
                    voiceIcon.setEnabled(true);
                    voiceTipView.setVisibility(View.VISIBLE);
                    speakLayout.setVisibility(View.VISIBLE);
                    identifyTipView.setText(R.string.check_fail);
                    resultIcon.setVisibility(View.VISIBLE);
                    resultIcon.setImageResource(R.mipmap.icon_voice_fail);
                    break;
            }
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            // Stays shown between the end of speech and the result, until onResult or onError
            // replaces it.
            identifyTipView.setText(R.string.check_laoding);
            identifyTipView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Maps AppPreferences data5 to the auth_id sent in startVerify.
     */
    private VoiceBiz dbHelper;

    /**
     * 显示声纹删除提示
     */
    private void showCancelDialog() {
        // Confirming behaves like the back button: from the login entry it records
        // biological_no_login, then finishes. Cancelling keeps the screen open for another try.
        String title = getResources().getString(R.string.voice_wx);
        String message = getResources().getString(R.string.voice_detele);
        DialogHelper.showAlertDialog(this, title, message, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                if ("login".equals(loginSource)) {
                    AppPreferences.getInstance().setBiologicalLogin("biological_no_login");
                }
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to LoginVoicePermissions, the same helper whose request onCreate
        // starts on Android M and later.
        LoginVoicePermissions.handleAudioStoragePermissionResult(this, requestCode, grantResults);
    }

    public void onPermissionGranted() {
    }

    public void requestPermission(PermissionRequest request) {
        showPermissionRationale(R.string.permission_store_rationale, request);
    }

    /**
     * Denial and never-ask-again show the same long toast, and the screen stays open either way.
     */
    public void onPermissionDenied() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onPermissionNeverAskAgain() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    /**
     * The rationale dialog cannot be dismissed by back or an outside touch, so the user must
     * answer. Allow proceeds with the pending request and Refuse cancels it.
     */
    private void showPermissionRationale(int paramResId, final PermissionRequest request) {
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
                .setMessage(paramResId)
                .show();
    }
}
