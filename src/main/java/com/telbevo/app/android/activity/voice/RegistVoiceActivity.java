/*
 * Runs voiceprint enrollment: it requests audio and storage permission on Android M and later,
 * builds a registration id from the current time and the user name, and asks a shared
 * SpeakerVerifier for a list of numeric passwords. The first password is shown one digit per
 * TextView. Pressing the microphone image starts a training session, and each round's result swaps
 * in the next password until result.suc equals result.rgn. The voice id and registration id are
 * then posted to the server. On server success the local voice table is rebuilt around the new
 * entry; on failure the new voiceprint is deleted through the verifier. The pulsing scale
 * animation held in animatorSet is shared by the touch handler, the volume callback and the result
 * handlers, and each of them ends the current set before starting or abandoning it.
 */
package com.telbevo.app.android.activity.voice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseResponse;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.permissions.RegistVoicePermissions;
import com.telbevo.app.android.utils.DelayUtils;
import com.telbevo.app.android.utils.FileUtils;
import com.telbevo.app.android.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class RegistVoiceActivity extends BaseActivity implements View.OnTouchListener {

    public static boolean isRegistering = false;

    /**
     * Created in initData and used by every verifier call here: the password list, training and
     * del requests. Being static, it is shared by all instances of this activity.
     */
    private static SpeakerVerifier speakerVerifier;
    private TextView digitView1;
    private TextView digitView2;
    private TextView digitView3;
    private TextView digitView4;
    private TextView digitView5;
    private TextView digitView6;
    private TextView digitView7;
    private TextView digitView8;
    private TextView identifyTipView;
    private TextView voiceTipView;
    private ImageView voiceImage;
    private ImageView voiceResultImage;
    /**
     * Hyphen-joined password list, for example "12345678-23456789-34567890". It stays empty until
     * passwordListener fills it, and startVoiceVerify refuses to train while it is empty.
     */
    private String passwordText = "";
    private String voiceId;
    private MediaPlayer mediaPlayer = null;
    /**
     * Registration id made in initData. It is sent as auth_id during training, as regid to the
     * server, and is the id deleted when the server rejects the upload.
     */
    private String authId;
    /**
     * Split of passwordText on hyphens, so index i holds the password shown after i successful
     * rounds.
     */
    private String[] passwordParts;
    private RelativeLayout speakLayout;
    private int volumeLevel = 0;
    private VoiceBiz voiceDatabase;
    private String userName;
    private String targetPage;
    private boolean flag = false;
    private long timestamp = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_regist;
    }

    @Override
    protected void initData() {
        // Below M, permissions are granted at install time, so only newer versions go through the
        // runtime request and its callbacks at the end of the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RegistVoicePermissions.requestAudioStoragePermission(RegistVoiceActivity.this);
        }
        // Handed to the verifier as isv_audio_path during training and deleted again in onDestroy.
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/test.pcm";
        voiceDatabase = new VoiceBiz();
        userName = AppPreferences.getInstance().getData5();
        long starttime = System.currentTimeMillis() / 1000;// 取得当前时间的时间戳
        String authId = "";
        if (StringUtils.isNotEmpty(userName)) {
            // Takes the last six characters of the user name, or the whole name when it is
            // shorter.
            authId = userName.substring(Math.max(0, userName.length() - 6),
                    userName.length());
        }
        this.authId = "yc" + Long.toString(starttime) + authId;
        // A successful init is silent, and a failure code is appended to the yinqing_fail toast;
        // the screen stays open either way.
        speakerVerifier = SpeakerVerifier.createVerifier(this,
                new InitListener() {
                    @Override
                    public void onInit(int errorCode) {
                        if (ErrorCode.SUCCESS == errorCode) {

                        } else {
                            showToast(getResources().getString(R.string.yinqing_fail) + errorCode);
                        }
                    }
                });
        targetPage = getIntent().getStringExtra("to");
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.regist_voice);
        setBackClick();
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
        speakLayout = (RelativeLayout) findViewById(R.id.speak_layout);
        voiceImage = (ImageView) findViewById(R.id.iv_voice);
        voiceResultImage = (ImageView) findViewById(R.id.iv_voice_result);
        voiceImage.setOnTouchListener(this);
        // Password loading starts as soon as the views exist, so the digit views are already bound
        // when the list arrives.
        requestVoicePasswords();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts a session, and every path returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playSound(R.raw.beep);
                // The button is disabled for the whole training session and re-enabled once all
                // rounds succeed or the session cannot start or continue.
                voiceImage.setEnabled(false);
                // Starts the gentle 1.1 pulse; the volume callback replaces it with larger pulses
                // while the user speaks.
                animateScale(voiceImage, 1.1f);
                identifyTipView.setVisibility(View.INVISIBLE);
                voiceResultImage.setVisibility(View.INVISIBLE);
                voiceTipView.setVisibility(View.INVISIBLE);
                speakLayout.setVisibility(View.INVISIBLE);
                startVoiceVerify();
                return false;
        }
        return false;
    }

    @Override
    protected void onViewClick(View view) {
        view.getId();
    }

    private void requestVoicePasswords() {
        speakerVerifier.setParameter("params", null);
        speakerVerifier.setParameter("pwdt", "3");
        speakerVerifier.setParameter("rgn", "3");
        // The reply arrives asynchronously in passwordListener, which hides the loading view shown
        // next.
        speakerVerifier.getPasswordList(passwordListener);
        showLoading();
    }

    /**
     * Receives the password list. onBufferReceived turns it into passwordText and passwordParts,
     * and onCompleted closes the screen on a failing error code.
     */
    SpeechListener passwordListener = new SpeechListener() {
        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onBufferReceived(byte[] buffers) {
            hideLoading();
            String result = new String(buffers);
            StringBuffer numberString = new StringBuffer();
            try {
                JSONObject object = new JSONObject(result);
                // For {"num_pwd":["12345678","23456789"]} the loop yields "12345678-23456789". If
                // parsing throws, numberString stays empty and passwordText becomes "".
                JSONArray numberArray = object.optJSONArray("num_pwd");
                numberString.append(numberArray.get(0));
                for (int i = 1; i < numberArray.length(); i++) {
                    numberString.append("-" + numberArray.get(i));
                }
            } catch (JSONException e) {
            }
            passwordText = numberString.toString();
            passwordParts = passwordText.split("-");
            // Only the first eight characters, the first password, are shown here; later passwords
            // are shown by verifierListener.onResult.
            setDigits(passwordText.substring(0, 8));
        }

        @Override
        public void onCompleted(SpeechError error) {
            hideLoading();
            // A null error or a success code counts as a normal finish; any other code shows
            // network_error and closes the screen.
            if (null != error && ErrorCode.SUCCESS != error.getErrorCode()) {
                showToast(getResources().getString(R.string.network_error));
                finish();
            }
        }
    };

    /**
     * Puts character i of password into digit view i+1, so the string needs at least eight
     * characters.
     */
    private void setDigits(String password) {
        digitView1.setText(password.substring(0, 1));
        digitView2.setText(password.substring(1, 2));
        digitView3.setText(password.substring(2, 3));
        digitView4.setText(password.substring(3, 4));
        digitView5.setText(password.substring(4, 5));
        digitView6.setText(password.substring(5, 6));
        digitView7.setText(password.substring(6, 7));
        digitView8.setText(password.substring(7, 8));
    }

    private void playSound(int music) {
        // A new player is created for every sound, and the field keeps only the latest one.
        mediaPlayer = MediaPlayer.create(this, music);
        mediaPlayer.start();
    }

    private void startVoiceVerify() {
        speakerVerifier.setParameter("params", null);
        speakerVerifier.setParameter("isv_audio_path", audioPath);
        speakerVerifier.setParameter("audio_source", "6");
        // An empty passwordText means the list never arrived, so the pulse started in onTouch is
        // ended and the button is enabled again for another try.
        if (TextUtils.isEmpty(passwordText)) {
            showToast(getResources().getString(R.string.getpassword));
            animatorSet.end();
            voiceImage.setEnabled(true);
        } else {
            speakerVerifier.setParameter("vad_bos", "5000");
            speakerVerifier.setParameter("vad_eos", "800");
            speakerVerifier.setParameter("rgn", "3");
            // ptxt carries every password joined by hyphens, and auth_id ties the training to
            // authId; the Chinese comment below marks this as the start of recording to train the
            // model.
            speakerVerifier.setParameter("ptxt", passwordText);
            speakerVerifier.setParameter("auth_id", authId);
            speakerVerifier.setParameter("sst", "train");
            speakerVerifier.setParameter("pwdt", "3");
            // 开始录音训练声纹模型
            speakerVerifier.startListening(verifierListener);
        }
    }

    VerifierListener verifierListener = new VerifierListener() {
        // Starts at 0, so the first volume callback always passes the one-second check.
        private long lastVolumeUpdate;

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            long currentTimeMillis = System.currentTimeMillis();
            // Rescales at most once per second, so the pulse is not restarted on every volume
            // callback.
            if (currentTimeMillis - lastVolumeUpdate > 1000) {
                volumeLevel = volume;
                // Each band of three volume units adds 0.1 to the pulse size, from 1.1 below 3 up
                // to 2.4 at 39 and above. For example, volume 10 falls in 9 to 11 and gives 1.4.
                // Every branch ends the current set first because animateScale overwrites
                // animatorSet, and the old set could not be stopped afterwards.
                if (volumeLevel < 3) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.1f);
                } else if (volumeLevel < 6 && volumeLevel >= 3) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.2f);
                } else if (volumeLevel >= 6 && volumeLevel < 9) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.3f);
                } else if (volumeLevel >= 9 && volumeLevel < 12) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.4f);
                } else if (volumeLevel >= 12 && volumeLevel < 15) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.5f);
                } else if (volumeLevel >= 15 && volumeLevel < 18) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.6f);
                } else if (volumeLevel >= 18 && volumeLevel < 21) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.7f);
                } else if (volumeLevel >= 21 && volumeLevel < 24) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.8f);
                } else if (volumeLevel >= 24 && volumeLevel < 27) {
                    animatorSet.end();
                    animateScale(voiceImage, 1.9f);
                } else if (volumeLevel >= 27 && volumeLevel < 30) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.0f);
                } else if (volumeLevel >= 30 && volumeLevel < 33) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.1f);
                } else if (volumeLevel >= 33 && volumeLevel < 36) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.2f);
                } else if (volumeLevel >= 36 && volumeLevel < 39) {
                    animatorSet.end();
                    animateScale(voiceImage, 2.3f);
                } else {
                    animatorSet.end();
                    animateScale(voiceImage, 2.4f);
                }
                lastVolumeUpdate = currentTimeMillis;
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onResult(VerifierResult result) {
            // A ret of 0 keeps the session going; any other value shows voice_regist_fail and
            // closes the screen.
            if (result.ret == 0) {
                identifyTipView.setVisibility(View.VISIBLE);
                voiceResultImage.setVisibility(View.VISIBLE);
                // Maps result.err to a tip text. Several codes share check_fail1, only 11607 also
                // swaps in the failure icon, and unlisted codes leave the previous tip text.
                switch (result.err) {
                    case 11600:
                        identifyTipView.setText(R.string.check_fail1);
                        break;
                    case 11601:
                        identifyTipView.setText(R.string.check_fail1);
                        break;
                    case 11602:
                        identifyTipView.setText(R.string.check_fail1);
                        break;
                    case 11603:
                        identifyTipView.setText(R.string.voice_noise);
                        break;
                    case 11604:
                        identifyTipView.setText(R.string.voice_low);
                        break;
                    case 11606:
                        identifyTipView.setText(R.string.voice_store);
                        break;
                    case 11607:
                        identifyTipView.setText(R.string.context_error);
                        voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
                        break;
                    case 11608:
                        identifyTipView.setText(R.string.check_fail1);
                        break;
                    default:
                        break;
                }

                // Equal counts end enrollment: the button is re-enabled, the success icon and tips
                // appear, listening stops, and the returned vid is kept for the upload.
                if (result.suc == result.rgn) {
                    DelayUtils.vibrate(RegistVoiceActivity.this, 400);
                    animatorSet.end();
                    voiceImage.setEnabled(true);
                    voiceTipView.setVisibility(View.VISIBLE);
                    voiceResultImage.setVisibility(View.VISIBLE);
                    voiceResultImage.setImageResource(R.mipmap.icon_voice_success);
                    speakLayout.setVisibility(View.VISIBLE);
                    playSound(R.raw.beep);
                    speakerVerifier.stopListening();
                    voiceId = result.vid;
                    // Must run after voiceId is set, because the upload sends voiceId as its
                    // voiceid field.
                    uploadVoiceRegistration();
                } else {
                    // Rounds one and two get their own tip texts; other counts only change the
                    // digits below.
                    if (result.suc == 1) {
                        identifyTipView.setVisibility(View.VISIBLE);
                        voiceTipView.setVisibility(View.VISIBLE);
                        voiceResultImage.setVisibility(View.INVISIBLE);
                        identifyTipView.setText(R.string.voice_again);
                    } else if (result.suc == 2) {
                        identifyTipView.setVisibility(View.VISIBLE);
                        voiceResultImage.setVisibility(View.INVISIBLE);
                        identifyTipView.setText(R.string.voice_last);
                    }
                    // After the first successful round suc is 1, so passwordParts[1], the second
                    // password, replaces the digits.
                    setDigits(passwordParts[result.suc]);
                }
            } else {
                showToast(getResources().getString(R.string.voice_regist_fail));
                finish();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Code 10121 shows voice_isexit, ends the pulse and re-enables the button so the user
            // can retry; every other error shows voice_regist_fail and closes the screen.
            if (error.getErrorCode() == 10121) {
                showToastRes(R.string.voice_isexit);
                animatorSet.end();
                voiceImage.setEnabled(true);
            } else {
                showToast(getResources().getString(R.string.voice_regist_fail));
                finish();
            }
        }

        @Override
        public void onEndOfSpeech() {
            // Shown while the engine evaluates the round, and onResult later replaces or hides it.
            identifyTipView.setText(R.string.check_laoding);
            identifyTipView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
        }
    };

    /**
     * Replaced on every animateScale call; only the latest set can be reached through animatorSet.
     */
    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    AnimatorSet animatorSet;

    /**
     * CycleInterpolator(1) traces one sine period per 2000 ms cycle, repeated without end. With
     * value 1.1 the scale runs 1 to 1.1, back to 1, down to 0.9 and back to 1. X and Y move
     * together, so the view pulses evenly.
     */
    public void animateScale(View target, float value) {
        animatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1f, value);
        scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1f, value);

        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setInterpolator(new CycleInterpolator(1));

        scaleYAnimator.setDuration(2000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setInterpolator(new CycleInterpolator(1));

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    public void uploadVoiceRegistration() {
        // Token and user name come from AppPreferences, voiceid from the last training result and
        // regid from authId; op "add" is the only operation sent here.
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("sceret", AppConstants.secretKey);
        params.put("voiceid", voiceId);
        params.put("regid", authId);
        params.put("op", "add");
        // 向服务器提交注册好的声纹信息
        String voiceUpdateUrl = ((BaseApplication) RegistVoiceActivity.this.getApplicationContext()).getUrls().getVoice_Update();
        EncryptedSignedRequest rqst2 = new EncryptedSignedRequest(voiceUpdateUrl, voiceUpdateListener, voiceUpdateErrorListener, params);
        rqst2.setTimeout(5000);
        rqst2.encryptParams(true, true);
        // The request is queued on the shared RequestManager queue, and the result arrives in
        // voiceUpdateListener or voiceUpdateErrorListener.
        RequestManager.getInstance(RegistVoiceActivity.this.getApplicationContext()).getRequestQueue().add(rqst2);
    }

    /**
     * Handles the server reply. Flag "0" commits the new voiceprint locally, and any other flag
     * deletes it; a null parse result leaves the screen open and changes nothing.
     */
    Response.Listener<JSONObject> voiceUpdateListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject, String key) {
            BaseResponse result = JsonParser.fromJson(jsonObject.toString(), BaseResponse.class);
            if (result != null) {
                if (result.flag.equals("0")) {
                    // The old voice name is read and deleted through the verifier before
                    // dropVoiceTable, because once the table is dropped that name can no longer be
                    // looked up.
                    if (StringUtils.isNotEmpty(voiceDatabase.getVoiceName(AppPreferences.getInstance().getData5()))) {
                        deleteVoice(voiceDatabase.getVoiceName(AppPreferences.getInstance().getData5()));
                    }
                    voiceDatabase.dropVoiceTable();
                    // After the drop, the table holds one row: authId, voiceId, 1 and the current
                    // user name.
                    voiceDatabase.addVoice(authId, voiceId, 1, AppPreferences.getInstance().getData5());
                    finish();
                } else {
                    // Deletes the model just trained under authId, then reports the failure and
                    // closes the screen.
                    deleteVoice(authId);
                    showToastRes(R.string.voice_regist_fail);
                    finish();
                }
            }
        }
    };

    /**
     * A network or server error takes the same path as a rejected flag: delete the new model, show
     * voice_regist_fail and close.
     */
    Response.ErrorListener voiceUpdateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            deleteVoice(authId);
            showToastRes(R.string.voice_regist_fail);
            finish();
        }
    };

    /**
     * Called with either authId or a voice name read from the local table, and passed to the
     * verifier as the id for "del".
     */
    private void deleteVoice(String voiceId) {
        sendVoiceRequest("del", deleteListener, voiceId);
    }

    private void sendVoiceRequest(String cmd, SpeechListener deleteListener,
                                  String voiceId) {
        speakerVerifier.setParameter("params", null);
        speakerVerifier.setParameter("pwdt", "3");
        // The reply goes to the listener passed in, which is always deleteListener here.
        speakerVerifier.sendRequest(cmd, voiceId, deleteListener);
    }

    /**
     * Of its callbacks, only onCompleted shows anything: a non-success error code appended to the
     * do_fail toast.
     */
    SpeechListener deleteListener = new SpeechListener() {
        @Override
        public void onEvent(int arg0, Bundle arg1) {
        }

        @Override
        public void onBufferReceived(byte[] buffers) {
            String result = new String(buffers);
            try {
                JSONObject object = new JSONObject(result);
                String cmd = object.getString("cmd");
                int ret = object.getInt("ret");
                if ("del".equals(cmd)) {
                }
                else if ("que".equals(cmd)) {
                    if (ret != 0) {
                        if (ret == -1) {
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (null != error && ErrorCode.SUCCESS != error.getErrorCode()) {
                showToast(getResources().getString(R.string.do_fail) + error.getErrorCode());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // animatorSet exists only after the first animateScale call, so the check covers a screen
        // closed before any touch.
        if (animatorSet != null) {
            animatorSet.end();
        }
        // Removes the audio recorded during training at the path set in initData.
        File file = new File(audioPath);
        FileUtils.deleteFile(file);
    }

    private String audioPath;

    /**
     * 申请权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to RegistVoicePermissions, which calls back into the granted, denied,
        // never-ask-again or rationale methods below.
        RegistVoicePermissions.handleAudioStoragePermissionResult(this, requestCode, grantResults);
    }

    public void onAudioStorageGranted() {

    }

    /**
     * Shows a dialog explaining the storage need, and the user's choice continues or cancels the
     * pending request.
     */
    public void showPermissionRationale(PermissionRequest request) {
        showPermissionDialog(R.string.permission_store_rationale, request);
    }

    /**
     * Denial and never-ask-again show the same long toast, and the screen stays open.
     */
    public void onAudioStorageDenied() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onAudioStorageNeverAskAgain() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    /**
     * Not cancelable, so the dialog closes only through Allow, which proceeds, or Refuse, which
     * cancels the request.
     */
    private void showPermissionDialog(int id, final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistVoiceActivity.this);
        builder.setPositiveButton(R.string.allow,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                });
        builder.setNegativeButton(R.string.refuse,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                });
        builder.setCancelable(false);
        builder.setMessage(id);
        builder.show();
    }
}
