/*
 * Guards the app behind the saved gesture and blocks input for a time after repeated wrong
 * drawings. initGestureKey loads the stored gesture for the Data5 user, falling back to the fixed
 * key "xiaomao". It also resumes any lockout still running from an earlier visit. Lockout state
 * lives in AppPreferences SyncTime1 to SyncTime4 (start time, duration, "isluck" marker, next
 * round), so it outlives the activity; a LockCountDownTimer hides the pad while it runs. A correct
 * drawing clears that state and finishes, and "change account" logs out on the server and then
 * locally, whatever the reply.
 */
package com.telbevo.app.android.activity.gesture;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.GestureLockView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnlockActivity extends BaseActivity {

    private GestureLockView gestureLockView;// 手势解锁控件
    private String gestureKey;
    private ImageView tipIcon;// 提示图标
    private TextView tipText;// 提示文字
    private LockCountDownTimer countDownTimer;
    private TextView lockTimeText;
    private Context context;
    private TelbevoDao gestureDao;
    private String storedGesture;
    private TextView changeAccountText, findGestureText;// 更换账号
    private long lastBackPressTime = 0;
    private int launchCount;
    /**
     * Static flag readable by other code: true from initViews until a correct drawing, a back-key
     * exit or onDestroy sets it false.
     */
    public static boolean isLockShowing = false;

    /**
     * Starts at 1; in round 1 the user gets three tries before a lockout of base length. Each
     * lockout adds one, and from round 2 on every wrong drawing locks at once for baseLockDuration
     * times the round.
     */
    private int lockRound = 1;//锁屏轮次，1代表准备锁屏，2代表开始锁屏，3代表锁屏二次轮次，以此类推
    /**
     * Counts wrong drawings only while lockRound is 1.
     */
    private int errorCount = 0;//手势错误计数
    private int baseLockDuration = 10 * 1000;//锁屏基础时长，毫秒单位


    @Override
    protected int getLayoutId() {
        return R.layout.activity_unlock;
    }

    @Override
    protected void initData() {
        context = this;
        skipLock = true;
        gestureDao = new TelbevoDao();
        // The "cishu" extra, 0 when absent; only the value 1 opens MainActivity after a correct
        // drawing. Otherwise the activity just finishes and reveals whatever lay beneath it.
        launchCount = getIntent().getIntExtra("cishu", 0);
    }

    @Override
    protected void initViews() {
        isLockShowing = true;
        setCenterTitle(R.string.gesture_title);
        changeAccountText = (TextView) findViewById(R.id.text_change_account);// 更换帐号
        findGestureText = (TextView) findViewById(R.id.text_find_gesture);//找回手势
        changeAccountText.setOnClickListener(this);
        findGestureText.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.unlock_text_tip);
        tipIcon = (ImageView) findViewById(R.id.iv_tip_icon);
        lockTimeText = (TextView) findViewById(R.id.lock_time_text);
        gestureLockView = (GestureLockView) findViewById(R.id.gv);

        initGestureKey();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.text_change_account:
                requestLogout();
                break;
            case R.id.text_find_gesture:
                Intent intent = new Intent();
                intent.setClass(this, FindGestureActivity.class);
                intent.putExtra("from", "lock");
                startActivity(intent);
                break;
        }
    }

    // 手势监听区域
    private void initGestureKey() {
        gestureDao = new TelbevoDao();
        storedGesture = gestureDao.getGesture(AppPreferences.getInstance().getData5());

        // A stored value of "0" or an empty string counts as no saved gesture, so the fixed key
        // "xiaomao" is used. The success branch then saves AppConstants.verifiedGesture for this
        // user.
        if (!storedGesture.equals("0") && !StringUtils.isEmpty(storedGesture)) {
            gestureKey = storedGesture;
        } else {
            gestureKey = "xiaomao";
        }

        gestureLockView.setVerifyKey(gestureKey, UnlockActivity.this);
        initGestureListener();

        // Resumes a lockout saved by the failure branch below. number is the time since the lock
        // started, and djtime is that minus the lock length, so a negative djtime means time is
        // left. Example: a 20000 ms lock started 5000 ms ago gives number 5000 and djtime -15000,
        // and a 15-second timer restarts.
        if (AppPreferences.getInstance().getSyncTime3().equals("isluck")) {
            long nowtime = System.currentTimeMillis();
            Long number = nowtime - Long.parseLong(AppPreferences.getInstance().getSyncTime1());
            Long djtime = number - Long.parseLong(AppPreferences.getInstance().getSyncTime2());
            if (djtime < 0) {
                lockRound = Integer.parseInt(AppPreferences.getInstance().getSyncTime4());
                BigInteger bi = new BigInteger("" + djtime);
                // The remaining time is the absolute value of djtime, converted to an int through
                // BigInteger's decimal string.
                int sumkey = Integer.parseInt(bi.abs().toString());
                countDownTimer = new LockCountDownTimer(sumkey, 1000);
                countDownTimer.start();
            } else {
                // A lock that has already run out starts no timer but keeps the saved round, so
                // the next wrong drawing still locks for the longer time.
                if (StringUtils.isNotEmpty(AppPreferences.getInstance().getSyncTime4())) {
                    lockRound = Integer.parseInt(AppPreferences.getInstance().getSyncTime4());
                }
            }
        }
    }


    private void requestLogout() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("sceret", AppConstants.secretKey);

        String URL = BaseApplication.getUrls().getQuit_Logout();
        Response.Listener<JSONObject> mResListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                RegistUserBean delrperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Both branches call logoutLocally, as does the error listener, so the local
                // sign-out happens whatever the server replies.
                if (delrperson != null && "0".equals(delrperson.flag)) {
                    logoutLocally();
                } else {
                    logoutLocally();
                }
            }
        };

        Response.ErrorListener mErrListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logoutLocally();
            }
        };

        EncryptedSignedRequest request = new EncryptedSignedRequest(URL, mResListener, mErrListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);

    }

    private void logoutLocally() {
        // Stops the heartbeat service, cancels notification id 1 and the push service, and clears
        // device data. It then opens LoginActivity, finishes, sets flag1 to false and clears the
        // session.
        stopService(new Intent(UnlockActivity.this, HeartBeatService.class));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);

        PushManager.getInstance().stopService(UnlockActivity.this);
        DeviceUtil.clearAllData(UnlockActivity.this);

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        AppPreferences.getInstance().setFlag1(false);
        BaseApplication.clearSessionData();
    }


    // 屏幕解锁后的操作
    private void initGestureListener() {
        try {
            gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
                @Override
                public void onVerifyResult(boolean isSuccess) {

                    if (isSuccess) {
                        // 清除时间戳
                        AppPreferences.getInstance().setSyncTime1("");
                        AppPreferences.getInstance().setSyncTime2("");
                        AppPreferences.getInstance().setSyncTime3("");
                        AppPreferences.getInstance().setSyncTime4("");

                        AppPreferences.getInstance().setFlag1(true);

                        // 未保存手势时存入默认手势
                        if (gestureKey.equals("xiaomao")) {
                            gestureDao.updateGesture(AppPreferences.getInstance().getData5(), AppConstants.verifiedGesture);
                        }
                        if (launchCount == 1) {
                            startPage(MainActivity.class);
                        }
                        isLockShowing = false;
                        finish();

                    } else {

                        // Trace from round 1: the first two wrong drawings only show the error
                        // tip, and the third locks for 10 s and moves to round 2. After that each
                        // wrong drawing locks at once, for 20 s in round 2, 30 s in round 3 and so
                        // on. Each lock saves its start time, length, "isluck" and the next round.
                        if (lockRound != 1) {//波次不为一时，锁屏时长为基础时长乘以波次
                            countDownTimer = new LockCountDownTimer(baseLockDuration * lockRound, 1000);
                            countDownTimer.start();
                            long nowtime = System.currentTimeMillis();
                            AppPreferences.getInstance().setSyncTime1("" + nowtime);
                            AppPreferences.getInstance().setSyncTime2("" + baseLockDuration * lockRound);
                            AppPreferences.getInstance().setSyncTime3("isluck");
                            lockRound += 1;//这一波锁屏执行后锁屏波次加一
                            AppPreferences.getInstance().setSyncTime4("" + lockRound);
                        } else if (errorCount < 2) {//第一波锁屏时错误计数小于2
                            errorCount += 1;

                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText(getResources().getString(R.string.gesture_error));
                            tipIcon.setVisibility(View.VISIBLE);
                            tipIcon.setImageResource(R.mipmap.icon_error);
                            Animation shakeAnimation = AnimationUtils.loadAnimation(UnlockActivity.this, R.anim.shake);
                            tipText.startAnimation(shakeAnimation);

                        } else {
                            // Third wrong drawing in round 1: a lock of baseLockDuration alone,
                            // saved the same way as the longer ones.
                            countDownTimer = new LockCountDownTimer(baseLockDuration, 1000);
                            countDownTimer.start();
                            long nowtime = System.currentTimeMillis();
                            AppPreferences.getInstance().setSyncTime1("" + nowtime);
                            AppPreferences.getInstance().setSyncTime2("" + baseLockDuration);
                            AppPreferences.getInstance().setSyncTime3("isluck");
                            lockRound += 1;
                            AppPreferences.getInstance().setSyncTime4("" + lockRound);
                        }
                    }
                }

                @Override
                public void onRegistered() {

                }

                @Override
                public void onTooShort(boolean isRegistPhase) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getResources().getString(R.string.alert_pad_short));
                    tipIcon.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.icon_error);
                    // Unlike the wrong-drawing tip, this one recolours the text and does not
                    // shake.
                    tipText.setTextColor(getResources().getColor(R.color.gesture_error));
                }
            });

        } catch (Exception e) {
        }
    }

    class LockCountDownTimer extends CountDownTimer {

        public LockCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tipIcon.setVisibility(View.GONE);
            tipText.setText(getResources().getString(R.string.gesture_again1));
            // When the lock runs out, the pad reappears with a retry prompt and the countdown text
            // is hidden.
            errorCount = 1;

            lockTimeText.setVisibility(View.GONE);
            gestureLockView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            gestureLockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            tipIcon.setVisibility(View.GONE);
            lockTimeText.setVisibility(View.VISIBLE);
            // Hides the pad and shows the whole seconds left; integer division rounds down, so
            // 14800 ms shows 14.
            lockTimeText.setText((millisUntilFinished / 1000) + getResources().getString(R.string.gesture_time));
        }
    }

    @Override
    public void onPause() {
        // Clears the tip whenever the screen is left, so a stale error is not shown on return.
        if (tipText != null) {
            tipText.setText("");
            tipIcon.setVisibility(View.GONE);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isLockShowing = false;
        super.onDestroy();
        // Stops a running lockout timer. The lockout itself stays saved in AppPreferences and
        // resumes on the next visit through initGestureKey.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 两次按返回键退出应用
            // A first back press, or one more than 2000 ms after the last, only shows a prompt; a
            // second press within 2000 ms finishes and clears all app data. Either way the key is
            // consumed.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToastRes(R.string.please_again);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                isLockShowing = false;
                BaseApplication.clearAllData();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
