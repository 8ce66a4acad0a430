/*
 * Shows a fingerprint prompt that unlocks the app. initData builds a FingerprintSession with this
 * activity as its callback. onResume starts identification, and onPause and onDestroy cancel it,
 * so identification runs only while the screen is in front. When no session can be built, the
 * activity hands off to UnlockActivity in mode 3 and closes. startServiceMonitor marks the
 * UserSession unlocked and, when the launching intent carried from=1, opens MainActivity before
 * finishing. The static isForeground flag tracks whether this screen is resumed, for other code to
 * read.
 */
package com.telbevo.app.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gestrue.UnlockActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.base.FingerprintSession;
import com.telbevo.app.android.callback.FingerprintCallback;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.fingerprint.FingerprintHelper;

public class FingerprintActivity extends BaseFragmentActivity implements
        FingerprintCallback {

    /**
     * Static, so it is shared across instances; it is set true in initData and onResume, and false
     * in onPause and onDestroy.
     */
    public static boolean isForeground = false;

    private FingerprintSession session;
    private ImageButton backButton;
    private TextView passwordButton;
    int sourceFrom;
    private Dialog dialog;
    SpassFingerprint spassFingerprint;
    boolean skipCheck = false;
    private long lastBackPressTime = 0;

    private boolean canUnlock = true;

    boolean listening = false;
    private boolean destroyed = false;
    boolean registering = false;
    private boolean identifying = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fingerprint;
    }

    @Override
    protected void initData() {
        skipUnlock = true;
        isForeground = true;
        // A value of 1 means MainActivity opens after unlocking and the password screen gets
        // cishu=1; the value is 0 when the extra is absent.
        sourceFrom = getIntent().getIntExtra("from", 0);

        // The session may be null; every use of session below checks for that, and a null session
        // routes to the password screen.
        session = FingerprintHelper.createSession(this);
        if (session != null) {
            session.setCallback(this);
        }
    }

    @Override
    protected void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        passwordButton = (TextView) findViewById(R.id.txt_pwd);
        backButton.setOnClickListener(this);
        passwordButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back arrow restarts identification instead of leaving, or falls back to the
                // password screen when there is no session.
                startFingerprintOrFallback();
                break;
            case R.id.txt_pwd:
                Intent intent = new Intent();
                intent.setClass(this, UnlockActivity.class);
                // Carries the from=1 origin over to the password screen as the cishu extra.
                if(sourceFrom==1){
                    intent.putExtra("cishu", 1);
                }
                intent.putExtra("mode", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void startServiceMonitor() {
        // Marks the shared session unlocked before leaving, so the next screen sees the unlocked
        // state.
        UserSession.getInstance().setUnlocked(true);
        if (sourceFrom == 1) {
            startActivity(new Intent(FingerprintActivity.this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onScreenUnlocked() {

    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        destroyed = false;
        isForeground = false;
        if (session != null) {
            // Stops any identify still running so the sensor is not left listening after the
            // screen goes away.
            session.cancelIdentify();
        }
        super.onDestroy();
    }

    // starts fingerprint identification, or falls back to the unlock screen
    private void startFingerprintOrFallback() {
        if (session != null) {
            session.startIdentify();
        } else {
            // Same handoff as the password button, but without the cishu extra.
            Intent intent = new Intent();
            intent.setClass(this, UnlockActivity.class);
            intent.putExtra("mode", 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit the app. A press at t shows the toast and stores t;
            // a second press at t+1500 exits, while one at t+2500 only shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, R.string.press_back_again_to_leave, Toast.LENGTH_LONG)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
                // finish alone would close only this screen; exitApp is called so the whole app is
                // left.
                BaseApplication.exitApp();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both listeners are given this activity and are built when the activity object is
     * constructed.
     */
    private SpassFingerprint.IdentifyListener identifyListener = new FingerprintIdentifyListener(this);

    private SpassFingerprint.RegisterListener registerListener = new FingerprintRegisterListener(this);


    /**
     * Maps a SpassFingerprint status code to a readable label; any code not listed falls to the
     * default failure label.
     */
    static String statusName(int i) {
        switch (i) {
            case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                return "STATUS_AUTHENTIFICATION_SUCCESS";

            case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";

            case SpassFingerprint.STATUS_TIMEOUT_FAILED:
                return "STATUS_TIMEOUT";

            case SpassFingerprint.STATUS_SENSOR_FAILED:
                return "STATUS_SENSOR_ERROR";

            case SpassFingerprint.STATUS_USER_CANCELLED:
                return "STATUS_USER_CANCELLED";

            case SpassFingerprint.STATUS_QUALITY_FAILED:
                return "STATUS_QUALITY_FAILED";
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
        if (session != null) {
            // Pairs with the start in onResume, so each resume begins a fresh identify.
            session.cancelIdentify();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Clears skipCheck on each resume, then either starts identifying or hands off to the
        // password screen.
        skipCheck = false;
        startFingerprintOrFallback();
    }

}
