/*
 * Gesture lock screen shown to a signed-in user. initViews finds the views and calls
 * startServiceMonitor, which loads the stored gesture for the session username into the
 * GestureLockView and attaches UnlockGestureCallback. If UserSession records a lock, it also
 * resumes a countdown for the time that remains. The logout button sends a logout request,
 * onScreenLocked performs the local sign-out, and the forgot-gesture button opens
 * FindGestureActivity. The static isVisible flag is true from view setup or resume until
 * onDestroy.
 */
package com.telbevo.app.android.activity.gestrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.store.ConfigStore;
import com.telbevo.app.android.util.ActivityUtil;
import com.telbevo.app.android.util.StringUtils;
import com.telbevo.app.android.weight.GestureLockView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class UnlockActivity extends BaseFragmentActivity {
    TextView errorText;
    ConfigStore gestureStore;
    TextView hintText;
    private TextView logoutButton;
    private TextView forgetGestureButton;

    /**
     * Static, so it is shared by every instance and readable without a reference to the activity.
     */
    public static boolean isVisible = false;
    GestureLockView gestureLockView;
    String savedKey;
    /**
     * tryCount starts at 1 and is overwritten from UserSession's stored try count when a saved
     * lock state is found.
     */
    int tryCount = 1;
    int failCount = 0;
    int lockTimeout = 10000;
    LockCountDownTimer countDownTimer;
    private RelativeLayout rootLayout;
    private TextView titleText;
    int attemptCount;
    private long lastBackTime = 0;

    private void startServiceMonitor() {
        gestureStore = new ConfigStore();
        String gesturePwd = gestureStore.getGesture(UserSession.getInstance().getUsername());

        // A stored value of "0" or an empty value counts as no gesture, and the fixed literal
        // below is used as the key instead.
        if (gesturePwd.equals("0") || StringUtils.isEmpty(gesturePwd)) {
            savedKey = "xiaomao";
        } else {
            savedKey = gesturePwd;
        }

        gestureLockView.configure(savedKey, this);
        recheckLockStatus();

        if (UserSession.getInstance().getLockState().equals("isluck")) {
            Long nowTime = Long.valueOf(System.currentTimeMillis());
            Long beforeTime = Long.parseLong(UserSession.getInstance().getLockStartTime());
            Long lock_time = Long.parseLong(UserSession.getInstance().getLockDuration());

            // Negative means the lock has not yet run out. Example: a lock started at 1000 with
            // duration 30000, checked at now 11000, gives 11000 - 1000 - 30000 = -20000, so a
            // 20000 ms countdown with 1000 ms ticks is started.
            Long timeDiffer = nowTime - beforeTime - lock_time;

            if (timeDiffer < 0) {
                tryCount = Integer.parseInt(UserSession.getInstance().getTryCount());
                // The remaining time is the magnitude of timeDiffer, taken through BigInteger's
                // abs and parsed back to an int for the timer.
                int action = Integer.parseInt(new BigInteger(
                        timeDiffer + "").abs().toString());

                countDownTimer = new LockCountDownTimer(this, action, 1000);
                countDownTimer.start();
            } else {

                // Once the lock has expired no timer is started, but a non-empty saved try count
                // is still restored.
                if (StringUtils.isNotEmpty(UserSession.getInstance().getTryCount())) {
                    tryCount = Integer.parseInt(UserSession.getInstance().getTryCount());
                }
            }
        }

    }

    /**
     * 请求注销
     */
    private void onScreenUnlocked() {
        // Sends the token, session username and AppConfig.secret to the logout endpoint;
        // LogoutSuccessListener and LogoutErrorListener receive the outcome.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("sceret", AppConfig.secret);

        ApiRequest request = new ApiRequest(((BaseApplication) getApplicationContext()).getApiService()
                .getQuit_Logout(), new LogoutSuccessListener(this),
                new LogoutErrorListener(this), params);
        request.setDialog(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    final void onScreenLocked() {

        // Local sign-out: stops HeartBeatService, cancels notification id 1 and stops the push
        // service, then clears user data and opens LoginActivity.
        Intent intent = new Intent(this, HeartBeatService.class);
        stopService(intent);
        // 清除通知栏
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        PushManager.getInstance().stopService(this);

        ActivityUtil.clearUserData(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        // The logged-in flag and BaseApplication.onLogout still run in this call even though
        // finish has already been requested.
        UserSession.getInstance().setLoggedIn(false);

        BaseApplication.onLogout();
    }

    private void recheckLockStatus() {
        try {
            // Any exception thrown while attaching the callback is swallowed, leaving the view
            // without UnlockGestureCallback.
            gestureLockView.setListener(new UnlockGestureCallback(this));
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gesture_login_5;
    }

    @Override
    protected void initData() {
        this.skipUnlock = true;
        this.gestureStore = new ConfigStore();

        // Reads the "cishu" int extra into attemptCount, defaulting to 0 when the extra is absent.
        this.attemptCount = this.getIntent().getIntExtra("cishu", 0);
    }

    @Override
    protected void initViews() {

        isVisible = true;

        rootLayout = (RelativeLayout) findViewById(R.id.rl_adv);
        rootLayout.setVisibility(View.GONE);
        // 标题
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.title_unlock_gesture));

        logoutButton = (TextView) findViewById(R.id.tv_logout);
        forgetGestureButton = (TextView) findViewById(R.id.tv_forgetGesture);
        logoutButton.setOnClickListener(this);
        forgetGestureButton.setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.unlock_tip_textView);
        errorText = (TextView) findViewById(R.id.tv_error);

        gestureLockView = (GestureLockView) findViewById(R.id.unlock_gesture_lock_view);

        startServiceMonitor();
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        boolean isCaptured = true;
        if (i == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit the app. Example: a press at t shows the hint
            // toast and stores t; a second press at t+1500 finishes and calls exitApp, while one
            // at t+2500 only shows the toast again. Back always returns true, so super never sees
            // it.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                showShortToastRes(R.string.tips_pressback);
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
                BaseApplication.exitApp();
            }

        } else {
            isCaptured = super.onKeyDown(i, keyevent);
        }

        return isCaptured;
    }

    @Override
    public void onPause() {
        if (this.hintText != null) {
            // Clears any hint text whenever the screen is paused.
            this.hintText.setText("");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.tv_forgetGesture:
                Intent forgetGestureIntent = new Intent();
                forgetGestureIntent.setClass(this, FindGestureActivity.class);
                forgetGestureIntent.putExtra("from", "lock");
                startActivity(forgetGestureIntent);
                break;
            case R.id.tv_logout:
                onScreenUnlocked();

                break;
            default:
                break;
        }
    }

}
