/*
 * Runs a spoken-digit speaker check: initData reads the launch extras and creates the shared
 * verifier, and initViews shows eight generated digits. Pressing the microphone image plays a
 * beep, starts a pulsing animation and begins listening with those digits and the user's stored
 * voice id. The verifier listener drives the rest: volume updates resize the pulse, the end of
 * speech shows a checking tip, and a result or error re-enables the button. A passing score goes
 * to onVerified. A failure shows fresh digits and a tip, and a missing model offers the gesture
 * lock. onDestroy releases the player and animation, deletes the recording and clears isActive.
 */
package com.telbevo.app.android.activity.voice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.permissions.VoiceIdentifyPermissions;
import com.telbevo.app.android.utils.DelayUtils;
import com.telbevo.app.android.utils.DialogHelper;

import java.io.File;

import permissions.dispatcher.PermissionRequest;

/**
 * Verify with the voiceprint enrolled in RegistVoiceActivity: hold the button and read the eight
 * digits shown; a score above 65 passes. Opened by the app lock ("fromPage" "recognition"), after
 * login or from a notification ("from" 1: MainActivity follows), or as a trial from the voice
 * settings ("fromPage" "try_recognition", "voice_number" 1).
 */
public class VoiceIdentifyActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Static so other screens can tell whether a voice check is open; cleared when it closes.
     */
    public static boolean isActive = false;

    /**
     * Static, so every instance of this screen shares it; each initData replaces it with a newly
     * created verifier.
     */
    private static SpeakerVerifier verifier;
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
    private RelativeLayout speakLayout;
    private MediaPlayer mediaPlayer;
    private AnimatorSet animatorSet;
    /**
     * The eight digits currently on screen, sent to the verifier and replaced after every failed
     * attempt or error.
     */
    private String verifyPassword;
    private String audioPath;
    private VoiceBiz voiceDatabase;
    /**
     * Value of the from extra; 1 sends the user on to MainActivity after a pass, and it is also
     * handed to the gesture lock under cishu.
     */
    private int from;
    private String fromPage;
    /**
     * 1 marks a trial, which changes how a missing model is reported in onError.
     */
    private int voiceNumber;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only warns.
     */
    private long lastBackPressTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_regist;
    }

    @Override
    protected void initData() {
        // Runtime permission requests exist only from API 23; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            VoiceIdentifyPermissions.requestPermissions(this);
        }
        isActive = true;
        // This screen is itself the lock, so the base class must not cover it with another one.
        skipLock = true;
        from = getIntent().getIntExtra("from", 0);
        fromPage = getIntent().getStringExtra("fromPage");
        voiceNumber = getIntent().getIntExtra("voice_number", 0);
        // Fixed recording path on external storage; it is given to the verifier as its audio path
        // and deleted in onDestroy.
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/identify.pcm";
        voiceDatabase = new VoiceBiz();
        verifier = SpeakerVerifier.createVerifier(this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                // A nonzero init code is shown after the failure text, so the user sees which code
                // came back.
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
        speakLayout = (RelativeLayout) findViewById(R.id.speak_layout);
        voiceImage = (ImageView) findViewById(R.id.iv_voice);
        voiceResultImage = (ImageView) findViewById(R.id.iv_voice_result);
        voiceImage.setOnTouchListener(this);
        // Needs the verifier created in initData to generate the digits.
        showNewPassword();
    }

    @Override
    protected void onViewClick(View v) {
    }

    /**
     * Each attempt reads a new eight-digit password.
     */
    private void showNewPassword() {
        // Assumes at least eight characters come back, since substring(7, 8) throws on a shorter
        // string.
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
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press starts an attempt; moves and the release do nothing, and the attempt ends
        // through the verifier's callbacks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new player is made on each press; create returns null if the sound cannot be
            // loaded, and then no beep plays.
            mediaPlayer = MediaPlayer.create(this, R.raw.beep);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            // Disabled until the result or an error comes back.
            voiceImage.setEnabled(false);
            // This sets animatorSet before listening starts, so the listener callbacks always have
            // a set to end.
            animateScale(voiceImage, 1.1f);
            identifyTipView.setVisibility(View.INVISIBLE);
            voiceTipView.setVisibility(View.INVISIBLE);
            voiceResultImage.setVisibility(View.INVISIBLE);
            speakLayout.setVisibility(View.INVISIBLE);
            startListening();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private void startListening() {
        // All parameters are set again on each attempt, because the digits change after every
        // failure.
        verifier.setParameter("params", null);
        verifier.setParameter("isv_audio_path", audioPath);
        verifier.setParameter("sst", "verify");
        verifier.setParameter("vad_bos", "5000");
        verifier.setParameter("vad_eos", "800");
        verifier.setParameter("audio_source", "6");
        // The digits currently shown are what the verifier checks the speech against.
        verifier.setParameter("ptxt", verifyPassword);
        // The model enrolled for this user is stored under its registration id.
        verifier.setParameter("auth_id", voiceDatabase.getVoiceName(AppPreferences.getInstance().getData5()));
        verifier.setParameter("pwdt", "3");
        verifier.startListening(verifierListener);
    }

    private VerifierListener verifierListener = new VerifierListener() {
        private long lastVolumeTime;

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // With volume 10, 10 / 3 is 3 and the pulse target becomes 1.4; volume 39 or more
            // reaches the cap of 1.1 + 1.3 = 2.4.
            long now = System.currentTimeMillis();
            // At most one change a second; each band of three volume units adds 0.1, up to 2.4.
            if (now - lastVolumeTime > 1000) {
                // Ends the current pulse before animateScale replaces the field with a new one.
                animatorSet.end();
                animateScale(voiceImage, 1.1f + 0.1f * Math.min(volume / 3, 13));
                lastVolumeTime = now;
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // Stays up until onResult or onError replaces the tip.
            identifyTipView.setText(R.string.check_laoding);
            identifyTipView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResult(VerifierResult result) {
            // Stopping, ending the pulse and re-enabling the button happen for both outcomes,
            // before the branch.
            verifier.stopListening();
            animatorSet.end();
            voiceImage.setEnabled(true);
            DelayUtils.vibrate(VoiceIdentifyActivity.this, 400);
            identifyTipView.setVisibility(View.VISIBLE);
            voiceResultImage.setVisibility(View.VISIBLE);
            // Passing needs ret 0 and a score strictly above 65: a score of 65.0 fails, 65.5
            // passes.
            if (result.ret == 0 && result.score > 65.0) {
                voiceResultImage.setImageResource(R.mipmap.icon_voice_success);
                identifyTipView.setText(R.string.check_ok);
                onVerified();
                return;
            }
            // From here the attempt failed: the prompt and speak area return and a fresh set of
            // digits is shown for the retry.
            voiceTipView.setVisibility(View.VISIBLE);
            speakLayout.setVisibility(View.VISIBLE);
            voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
            showNewPassword();
            // With scale 1.0 both ends of the animation are normal size, so the view stays still.
            animateScale(voiceImage, 1.0f);
            // ret 0 here means the speech was scored at 65 or below; any other ret is explained by
            // err.
            if (result.ret == 0) {
                identifyTipView.setText(R.string.check_fail);
                return;
            }
            // Each listed error code selects its own tip; any other code falls back to the generic
            // failure text.
            switch (result.err) {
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
                    break;
                default:
                    identifyTipView.setText(R.string.check_fail);
                    break;
            }
        }

        @Override
        public void onError(SpeechError error) {
            // The error path mirrors the failure path: stop, vibrate, fresh digits, end the pulse
            // and re-enable the button.
            verifier.stopListening();
            DelayUtils.vibrate(VoiceIdentifyActivity.this, 400);
            showNewPassword();
            animatorSet.end();
            voiceImage.setEnabled(true);
            voiceTipView.setVisibility(View.VISIBLE);
            speakLayout.setVisibility(View.VISIBLE);
            // 10116: no voiceprint model for this user any more.
            if (error.getErrorCode() == 10116 && voiceNumber != 1) {
                showModelMissingDialog();
                return;
            }
            // Reached for every other error, and for 10116 in a trial, which gets a message
            // instead of the gesture lock.
            identifyTipView.setText(error.getErrorCode() == 10116 ? R.string.errorcode37 : R.string.check_fail);
            identifyTipView.setVisibility(View.VISIBLE);
            voiceResultImage.setVisibility(View.VISIBLE);
            voiceResultImage.setImageResource(R.mipmap.icon_voice_fail);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * A trial only says so; otherwise the app is unlocked, and MainActivity opens after a login
     * or a notification.
     */
    private void onVerified() {
        // Cleared at once rather than waiting for onDestroy, so isActive is false as soon as the
        // check passes.
        isActive = false;
        if ("try_recognition".equals(fromPage)) {
            showToastRes(R.string.identify_success);
            finish();
            return;
        }
        // Set only on non-trial passes; a trial never touches this preference.
        AppPreferences.getInstance().setFlag1(true);
        if (from == 1) {
            startPage(MainActivity.class);
        }
        finish();
    }

    /**
     * Without a model the voice check cannot pass, so the gesture lock takes over.
     */
    private void showModelMissingDialog() {
        // onError has already re-enabled the button, so cancelling leaves the user free to try
        // again on this screen.
        DialogHelper.showAlertDialog(this, getString(R.string.voice_wx), getString(R.string.voice_detele),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(VoiceIdentifyActivity.this, UnlockActivity.class);
                        // The value of from is passed on under the extra name cishu.
                        intent.putExtra("cishu", from);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Pulses the view between 1 and scale until the set is ended.
     */
    private void animateScale(View view, float scale) {
        // Each call replaces the field, so only the newest set can be ended through it.
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale);
        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // CycleInterpolator(1) swings once per 2000 ms past the start in both directions: with
        // scale 1.1 the size runs 1.0, 1.1, 1.0, 0.9, 1.0 each cycle.
        scaleXAnimator.setInterpolator(new CycleInterpolator(1));
        scaleYAnimator.setDuration(2000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setInterpolator(new CycleInterpolator(1));
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A trial falls through to the inherited back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !"try_recognition".equals(fromPage)) {
            // As on the other lock screens, leaving takes two presses within 2 s and closes the app.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToastRes(R.string.please_again);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                isActive = false;
                finish();
                // isActive is cleared and this screen finished before the application-wide clear
                // runs.
                BaseApplication.clearAllData();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // animatorSet is still null if the button was never pressed.
        if (animatorSet != null) {
            animatorSet.end();
        }
        // Releases the player from the latest press, if there was one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // File.delete only returns false if no attempt ever wrote the recording.
        new File(audioPath).delete();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission helper receives the grant results for this request code.
        VoiceIdentifyPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Microphone and storage granted: nothing more to do before the button is held.
     */
    public void onAudioStorageGranted() {
    }

    /**
     * Non-cancelable, so the rationale must be answered: Allow proceeds with the request, Refuse
     * cancels it.
     */
    public void requestStoragePermission(final PermissionRequest request) {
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
                .setMessage(R.string.permission_store_rationale)
                .show();
    }

    /**
     * Denial and never-ask-again both show the same long toast.
     */
    public void onAudioStorageDenied() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onAudioStorageNeverAskAgain() {
        Toast.makeText(this, R.string.permission_voice_never_askagain, Toast.LENGTH_LONG).show();
    }
}
