/*
 * Lets the user replace a gesture lock code in two phases: the old gesture is checked against the
 * copy in TelbevoDao, then a new gesture is drawn twice and sent to the server. verifyOldGesture
 * and captureNewGesture each install a fresh listener on the same Alter_GestureLockView, so the
 * current phase is whichever listener was set last. Failed old-gesture attempts lead to lockouts
 * whose start time, length, locked marker and round are kept in four AppPreferences sync-time
 * slots, so a lockout survives leaving the screen, and initViews resumes any unfinished one. The
 * server's answer from commitGesture either finishes the activity or restarts at old-gesture
 * verification.
 */
package com.telbevo.app.android.activity.gesture;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.Alter_GestureLockView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Gesture_AlterActivity  extends BaseActivity {

    private Alter_GestureLockView gestureLockView;
    /**
     * Holds this activity so the anonymous listeners can pass it as a context.
     */
    private Gesture_AlterActivity activity;
    private Map<String, String> params;
    private String savedGesture;
    private TextView tipText,lockTimeText;
    private ImageView tipIcon;
    private TelbevoDao userDb;
    private String logTag="Gesture_AlterActivity";
    /**
     * The running countdown, if any; a new LockoutTimer is created for each lockout.
     */
    private Gesture_AlterActivity.LockoutTimer lockTimer;
    /**
     * Lockout multiplier: it stays 1 until the first lockout, then grows by one per lockout and is
     * persisted in sync-time slot 4.
     */
    int lockRound=1;
    /**
     * Failed attempts are counted here only while lockRound is 1; the third failure, seen when the
     * count is already 2, triggers the first lockout.
     */
    int errorCount=0;
    /**
     * A lockout in round r lasts baseLockMillis * r, e.g. round 3 gives 30000 ms.
     */
    int baseLockMillis=10000;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_gesture_alter;
    }

    @Override
    protected void initData() {
        activity=this;
        userDb=new TelbevoDao();
    }

    @Override
    protected void initViews() {
        setCenterTitle(R.string.write_gesture_titile);
        setLeftTitle(R.mipmap.back,0);
        setBackClick();
        tipText=(TextView) findViewById(R.id.settext_tip);
        tipIcon=(ImageView) findViewById(R.id.iv_tip_icon);
        tipText.setText(R.string.old_gesture_code);
        tipIcon.setVisibility(View.GONE);
        lockTimeText=(TextView)findViewById(R.id.set_lock_time_text);
        gestureLockView = (Alter_GestureLockView) findViewById(R.id.set_gv);

        // This local DAO shadows the field created in initData; commitGesture uses the field.
        TelbevoDao userDb=new TelbevoDao();
        String db_getture=userDb.getGesture(AppPreferences.getInstance().getData5());
        // When no gesture is stored ("0" or empty), a fixed string becomes the verify key.
        if(db_getture.equals("0")|| StringUtils.isEmpty(db_getture)){
            savedGesture = "xiaomao";
        }else{
            savedGesture=db_getture;
        }
        String isluck=AppPreferences.getInstance().getSyncTime3();
        // The "isluck" marker is written at every lockout and cleared after a successful
        // verification.
        if(isluck.equals("isluck")){
            long nowtime=System.currentTimeMillis();
            // Example: locked at 1000 with length 20000, now 6000: elapsed 5000, so djtime is 5000
            // - 20000 = -15000 and 15000 ms remain.
            Long number=nowtime-Long.parseLong(AppPreferences.getInstance().getSyncTime1());//得到现在时间与上次的时间差(大于0)
            Long djtime=number-Long.parseLong(AppPreferences.getInstance().getSyncTime2());//减去上次应该等待的时间(小于0等待未完成)
            if(djtime<0){
                lockRound=Integer.parseInt(AppPreferences.getInstance().getSyncTime4());
                BigInteger bigDiff=new BigInteger(djtime+"");
                // The absolute value of the negative remainder is the time left, used as the new
                // timer's length.
                int i=Integer.parseInt(bigDiff.abs().toString());
                lockTimer = new Gesture_AlterActivity.LockoutTimer(i,1000);
                lockTimer.start();
            }else if(StringUtils.isNotEmpty(  AppPreferences.getInstance().getSyncTime4())){
                lockRound=Integer.parseInt(AppPreferences.getInstance().getSyncTime4());
            }
        }
        // Installing the phase-one listener last makes the view report old-gesture attempts here.
        verifyOldGesture();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.activity_title_left:
                this.finish();
                break;
        }
    }

    private void verifyOldGesture() {
        gestureLockView.setVerifyKey(savedGesture,activity);
        gestureLockView.setOnGestureFinishListener(new Alter_GestureLockView.OnGestureFinishListener() {
            @Override
            public void onVerifyResult(boolean success) {
                if (success) {
                    TelbevoDao seckenbiz=new TelbevoDao();
                    // Writes the preference's gesture password into the DAO for this user before
                    // the new gesture is taken.
                    seckenbiz.updateGesture(AppPreferences.getInstance().getData5(),AppPreferences.getInstance().getGesturePassword());
                    // Clearing all four slots ends any persisted lockout; the in-memory lockRound
                    // is left unchanged.
                    AppPreferences.getInstance().setSyncTime1("");
                    AppPreferences.getInstance().setSyncTime2("");
                    AppPreferences.getInstance().setSyncTime3("");
                    AppPreferences.getInstance().setSyncTime4("");

                    tipText.setVisibility(View.VISIBLE);
                    tipIcon.setVisibility(View.GONE);
                    tipText.setText(R.string.alert_newpad);
                    captureNewGesture();
                } else {
                    // After the first lockout, every failure locks again at once: round 2 locks
                    // for 20000 ms and moves to round 3, then 30000 ms and round 4.
                    if(lockRound!=1){
                        lockTimer = new Gesture_AlterActivity.LockoutTimer(baseLockMillis*lockRound,1000);
                        lockTimer.start();
                        long nowtime=System.currentTimeMillis();
                        AppPreferences.getInstance().setSyncTime1(nowtime+"");
                        AppPreferences.getInstance().setSyncTime2(baseLockMillis*lockRound+"");
                        AppPreferences.getInstance().setSyncTime3("isluck");
                        lockRound++;
                        AppPreferences.getInstance().setSyncTime4(lockRound+"");
                    }else{
                        // With errorCount 0 and then 1, the first two failures only shake the
                        // error tip.
                        if(errorCount<2){
                            errorCount++;
                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText(R.string.alert_pad_error);
                            tipIcon.setVisibility(View.VISIBLE);
                            tipIcon.setImageResource(R.mipmap.icon_error);
                            Animation shakeAnimation = AnimationUtils.loadAnimation(Gesture_AlterActivity.this,R.anim.shake);
                            tipText.startAnimation(shakeAnimation);
                        }else {
                            // The third failure starts the first 10000 ms lockout and moves
                            // lockRound to 2, which switches later failures to the branch above.
                            lockTimer = new Gesture_AlterActivity.LockoutTimer(baseLockMillis,1000);
                            lockTimer.start();
                            long nowtime=System.currentTimeMillis();
                            AppPreferences.getInstance().setSyncTime1(nowtime+"");
                            AppPreferences.getInstance().setSyncTime2(baseLockMillis+"");
                            AppPreferences.getInstance().setSyncTime3("isluck");
                            lockRound++;
                            AppPreferences.getInstance().setSyncTime4(lockRound+"");
                        }
                    }
                }
            }

            @Override
            public void onRegistered() {

            }

            @Override
            public void onTooShort(boolean flag) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.alert_pad_short));
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
            }
        });
    }



    private void captureNewGesture() {
        Log.e("111","2222");
        // "regist" puts the view into first-entry mode, which reports through onRegistered.
        gestureLockView.setVerifyKey("regist",activity);
        gestureLockView.setOnGestureFinishListener(new Alter_GestureLockView.OnGestureFinishListener() {
            @Override
            public void onVerifyResult(boolean success) {
                if (success) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.alert_newpad);
                    tipIcon.setVisibility(View.GONE);
                    // The request is asynchronous, so the non-cancelable loading shows until one
                    // of commitGesture's listeners calls hideLoading.
                    commitGesture();
                    showLoadingNotCancelable();
                    // The view stays unfocusable while the request is pending; every response path
                    // sets it back.
                    gestureLockView.setFocusable(false);
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getResources().getString(R.string.alert_error));
                    tipIcon.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.icon_error);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(activity,R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    // A mismatch sends the user back to the first entry rather than retrying the
                    // confirmation.
                    gestureLockView.setVerifyKey("regist",activity);
                }
            }

            @Override
            public void onRegistered() {
                // First entry accepted; the next drawing is checked against the gesture password
                // held in AppPreferences.
                tipIcon.setVisibility(View.INVISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.gesture_please_again));
                gestureLockView.setVerifyKey(AppPreferences.getInstance().getGesturePassword(),activity);
            }

            @Override
            public void onTooShort(boolean flag) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.alert_pad_short));
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
                Animation shakeAnimation = AnimationUtils.loadAnimation(activity,R.anim.shake);
                tipText.startAnimation(shakeAnimation);
            }
        });
    }

    /**
     *
     * @描述 服务器保存步骤
     */
    private void commitGesture() {
        // Request body: the new gesture, the stored token and username, empty mobile and code, and
        // the shared secret constant.
        params = new HashMap<String, String>();
        params.put("gesture", AppPreferences.getInstance().getGesturePassword());
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username",AppPreferences.getInstance().getData5());
        params.put("mobile","");
        params.put("code","");
        params.put("sceret", AppConstants.secretKey);

        String url = BaseApplication.getUrls().getCommit_tel();
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String url) {
                hideLoading();
                // Any exception while parsing or handling the reply lands in the catch below.
                try {
                    RegistUserBean gestureperson= JsonParser.fromJson(response.toString(),RegistUserBean.class);
                    // flag "0" means the server saved the new gesture
                    if (gestureperson.flag.equals("0")) {
                        // The local copy is updated only after the server confirms.
                        userDb.updateGesture(AppPreferences.getInstance().getData5(),AppPreferences.getInstance().getGesturePassword());
                        tipText.setText(R.string.alert_success);
                        tipIcon.setVisibility(View.VISIBLE);
                        tipIcon.setImageResource(R.mipmap.icon_right);

                        Toast.makeText(activity, R.string.alert_success,Toast.LENGTH_LONG).show();
                        activity.finish();
                    } else {
                        tipText.setText(R.string.alert_fail);
                        tipIcon.setVisibility(View.VISIBLE);
                        tipIcon.setImageResource(R.mipmap.icon_error);
                        // The toast text is looked up in ErrorMessages by the server's error_code.
                        Toast.makeText(activity, ErrorMessages.errorMessages.get(gestureperson.error_code),Toast.LENGTH_LONG).show();
                        // On refusal the whole change restarts from old-gesture verification.
                        verifyOldGesture();
                    }
                    // Runs after either branch, including after finish on success.
                    gestureLockView.setFocusable(true);
                } catch (Exception e) {
                    tipText.setText(R.string.alert_fail);
                    tipIcon.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.icon_error);
                    Toast.makeText(activity, R.string.network_error,Toast.LENGTH_LONG).show();
                    verifyOldGesture();
                    gestureLockView.setFocusable(true);
                }
            }
        };
        // Transport failures (timeout, HTTP error) are shown by ErrorToaster, then the flow
        // restarts from the old gesture.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                tipText.setText(R.string.alert_fail);
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
                verifyOldGesture();
                gestureLockView.setFocusable(true);
            }
        };
        EncryptedSignedRequest GestureRequest = new EncryptedSignedRequest(url , listener, errorListener, params);
        // Allows the server 20 seconds before the error listener fires.
        GestureRequest.setTimeout(20000);
        GestureRequest.encryptParams(true,true);
        // Enqueuing returns at once; the listeners above run when the reply or error arrives.
        RequestManager.getInstance(activity).getRequestQueue().add(GestureRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Countdown that replaces the lock view with a remaining-seconds label until the lockout ends.
     */
    class LockoutTimer extends CountDownTimer {


        public LockoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tipText.setText(getResources().getString(R.string.gesture_again1));
            // Setting errorCount to 1 affects only the round-1 branch in verifyOldGesture.
            errorCount=1;
            lockTimeText.setVisibility(View.GONE);
            gestureLockView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hiding is repeated each tick, so the view stays hidden for the whole lockout.
            gestureLockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            tipIcon.setVisibility(View.GONE);
            lockTimeText.setVisibility(View.VISIBLE);
            // Integer division truncates: 14999 ms remaining shows as 14.
            lockTimeText.setText(millisUntilFinished / 1000+ getResources().getString(R.string.gesture_time));
        }
    }
}
