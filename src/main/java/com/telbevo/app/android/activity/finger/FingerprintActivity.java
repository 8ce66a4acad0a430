/*
 * Gates entry to the app behind fingerprint unlock, with the gesture unlock screen as the way out
 * when fingerprint is unavailable or fails. initData reads the "from" extra and asks
 * FingerprintHelper for a handler, registering this activity as its StatusListener; onResume and
 * the fingerprint button start listening, while onPause and onDestroy stop it. A success sets a
 * preference flag and either opens MainActivity or just finishes back to the caller, depending on
 * fromMode. A failure reveals a text view whose text decides whether tapping it opens the gesture
 * screen or logs out.
 */
package com.telbevo.app.android.activity.finger;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.fingerprint.FingerprintHandler;
import com.telbevo.app.android.fingerprint.FingerprintHelper;
import com.telbevo.app.android.listener.StatusListener;
import com.telbevo.app.android.utils.Logger;

public class FingerprintActivity extends BaseActivity implements StatusListener {

    private SpassFingerprint spassFingerprint; // SFinger sdk
    private boolean isIdentifying = false;
    private boolean isRegistering = false;
    boolean isLocked = false;
    /**
     * Time in milliseconds of the last back press that showed the toast; starting at zero puts the
     * first press outside the 2000 ms window, so the first press never exits.
     */
    private long lastBackPressTime = 0;

    private boolean isFirstRun = true;
    private Dialog dialog;
    private ImageButton fingerprintButton;
    private TextView gestureTextView;
    private boolean isGestureEnabled = false;
    /**
     * Stays null when createHandler returns null, which this class treats as no fingerprint
     * support; every use checks for null first.
     */
    private FingerprintHandler fingerprintHelper;
    /**
     * Value of the "from" extra, 0 when absent; only 1 routes a successful unlock on to
     * MainActivity, and any other value just finishes this screen.
     */
    private int fromMode;
    private boolean isDialogShowing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fingerprint;
    }

    @Override
    protected void initData() {
        skipLock = true;
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.fingerprint_unlock);
        isForeground = true;
        fromMode = getIntent().getIntExtra("from", 0);

        // The callback is attached only when a handler exists; without one,
        // startFingerprintOrFallback leaves this screen on the first resume.
        fingerprintHelper = FingerprintHelper.createHandler(this);
        if (fingerprintHelper != null) {
            fingerprintHelper.setCallback(this);
        }
    }

    /**
     * Called from onResume and from the fingerprint button, so each return to the screen restarts
     * listening; without a handler it swaps this screen for UnlockActivity in mode 3 and finishes,
     * so the user is never left here with no way to unlock.
     */
    private void startFingerprintOrFallback() {
        if (fingerprintHelper != null) {
            fingerprintHelper.startListening();
        } else {
            // No fingerprint support: fall back to the gesture unlock screen
            Intent i = new Intent();
            i.setClass(FingerprintActivity.this, UnlockActivity.class);
            i.putExtra("mode", 3);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void initViews() {
        fingerprintButton = (ImageButton) findViewById(R.id.fingerprint_but);
        gestureTextView = (TextView) findViewById(R.id.fingerprint_gesture);
        fingerprintButton.setOnClickListener(this);
        gestureTextView.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Cleared on each resume so an identify that was cut off by a pause is not still counted
        // as running.
        isIdentifying = false;
        startFingerprintOrFallback();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.fingerprint_but:
                startFingerprintOrFallback();
                break;
            case R.id.fingerprint_gesture:
                // The same view serves two actions, chosen by comparing its current text with the
                // login-again string; onFailure sets that text, so changing either string set
                // breaks this check.
                if (gestureTextView.getText().equals(getResources().getString(R.string.dialog_login_again))) {
                    logout();
                } else {
                    Intent i = new Intent();
                    i.setClass(FingerprintActivity.this, UnlockActivity.class);
                    // The "cishu" extra is passed only on the launch path (fromMode 1), letting
                    // the gesture screen tell that case apart.
                    if (fromMode == 1) {
                        i.putExtra("cishu", 1);
                    }
                    i.putExtra("mode", 3);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
                break;

        }
    }

    /**
     * Routes the result of an identify: both success statuses behave like onSuccess, while every
     * other status is only logged and leaves the user on this screen to retry or switch to
     * gestures.
     */
    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {

        @Override
        public void onFinished(int eventStatus) {
            isIdentifying = false;
            Logger.errorTagged("111111", "identify finished : reason=" + getEventStatusName(eventStatus));
            try {
                spassFingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                Logger.error(ise.getMessage());
            }
            Intent i = new Intent();
            // Fingerprint success and backup-password success take identical paths: set the flag,
            // then go to MainActivity when fromMode is 1, otherwise just finish.
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                AppPreferences.getInstance().setFlag1(true);
                if (fromMode == 1) {
                    i.setClass(FingerprintActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS) {
                AppPreferences.getInstance().setFlag1(true);
                if (fromMode == 1) {
                    i.setClass(FingerprintActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }

            } else {
                Logger.errorTagged("111111", "onFinished() : Authentification Fail for identify");
            }
        }

        @Override
        public void onReady() {
            Logger.errorTagged("111111", "identify state is ready");
        }

        @Override
        public void onStarted() {
            Logger.errorTagged("111111", "User touched fingerprint sensor!");
        }
    };


    private SpassFingerprint.RegisterListener registerListener = new SpassFingerprint.RegisterListener() {
        @Override
        public void onFinished() {
            isRegistering = false;
            Logger.errorTagged("111111", "RegisterListener.onFinished()");
        }
    };
    public static boolean isForeground = false;

    /**
     * Used only to build log text; any code not listed, including ones added later, is labelled as
     * an authentication failure by the default branch.
     */
    private static String getEventStatusName(int eventStatus) {
        switch (eventStatus) {
            case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            case SpassFingerprint.STATUS_TIMEOUT_FAILED:
                return "STATUS_TIMEOUT";
            case SpassFingerprint.STATUS_SENSOR_FAILED:
                return "STATUS_SENSOR_ERROR";
            case SpassFingerprint.STATUS_QUALITY_FAILED:
                return "STATUS_QUALITY_FAILED";
            case SpassFingerprint.STATUS_USER_CANCELLED:
                return "STATUS_USER_CANCELLED";
            case SpassFingerprint.STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // Listening stops on pause so the sensor is not held while the screen is hidden; onResume
        // starts it again through startFingerprintOrFallback.
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t=10000 shows the toast and records 10000; a press at t=11500
            // differs by 1500, which is not over 2000, so the app exits and its data is cleared; a
            // press at t=12500 instead shows the toast again and resets the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(FingerprintActivity.this, R.string.please_again, Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                BaseApplication.clearAllData();
            }
            // Returning true consumes the back key, so the base class never handles it and this
            // screen cannot simply be backed out of.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isDialogShowing = false;
        isForeground = false;
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        AppPreferences.getInstance().setFlag1(true);
        if (fromMode == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onFailure() {
        gestureTextView.setVisibility(View.VISIBLE);
        if (AppPreferences.getInstance().isGestureAllowed()) {
            gestureTextView.setText(getResources().getString(R.string.gesture_check));
        } else {
            gestureTextView.setText(getResources().getString(R.string.dialog_login_again));
        }
    }
}
