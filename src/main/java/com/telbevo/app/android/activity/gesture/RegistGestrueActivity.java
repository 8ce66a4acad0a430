/*
 * Registers a new gesture by having the user draw it twice on a RegistGesturLockView, then sends
 * it to the server. The view starts in a first-drawing phase under the key "regist". onRegistered
 * switches its key to the gesture password held in AppPreferences, so the second drawing is
 * checked against it. Any mismatch or server failure resets the key to "regist" and the user
 * starts over. A match calls uploadGesture when the "from" extra is "login" and commitGesture
 * otherwise; both post encrypted Volley requests and, on a "0" flag, store the gesture locally and
 * move on. The back key leads either to a full local sign-out or to LoginActivity.
 */
package com.telbevo.app.android.activity.gesture;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.telbevo.app.android.activity.auth.WebAuthActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.GestureBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.RegistGesturLockView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistGestrueActivity extends BaseActivity {

    private RegistGesturLockView gestureLockView;// 手势解锁控件
    private ImageView tipIcon;// 提示图标
    private TextView tipText;// 提示文字
    /**
     * Request parameters, rebuilt from scratch by each upload or commit call, so a request never
     * carries keys left over from the other one.
     */
    private Map<String, String> params;
    private RegistGestrueActivity activity;
    /**
     * Read from the "from" extra, which must be present, because the gesture callback and the
     * back-key handler call equals on it directly. "login" selects uploadGesture and "fingesture"
     * selects the sign-out path on back.
     */
    private String fromPage;
    /**
     * webAuth comes from the "webauth" extra; only uploadGesture reads it, to decide whether to
     * open WebAuthActivity instead of MainActivity.
     */
    private String username, webAuth;
    private TelbevoDao gestureDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_gestrue;
    }

    @Override
    protected void initData() {
        activity = this;
        skipLock = true;
        AppConstants.activityStack.add(activity);

        Intent intent = getIntent();
        fromPage = intent.getStringExtra("from");
        username = intent.getStringExtra("username");
        webAuth = intent.getStringExtra("webauth");
        gestureDao = new TelbevoDao();
    }

    @Override
    protected void initViews() {
        setCenterTitle(R.string.gesture_set_title);

        gestureLockView = (RegistGesturLockView) findViewById(R.id.set_lock);
        tipText = (TextView) findViewById(R.id.setlock_text_tip);
        tipIcon = (ImageView) findViewById(R.id.iv_tip_icon);

        initGestureView();
    }

    @Override
    protected void onViewClick(View v) {
    }


    // 手势监听区域
    private void initGestureView() {
        // Puts the view into its first-drawing phase; the same call follows every failure below,
        // so a retry always begins with a fresh first drawing.
        gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
        gestureLockView.setOnGestureFinishListener(new RegistGesturLockView.GestureFinishListener() {
            @Override
            public void onVerifyResult(boolean isOK) {
                if (isOK) {//绘制成功
                    showLoading();
                    // Reached only after the second drawing matched the first. The loading
                    // indicator shown here is hidden again in every response and error listener of
                    // both requests.
                    if (fromPage.equals("login")) {
                        uploadGesture();
                    } else {
                        commitGesture();
                    }
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getResources().getString(R.string.alert_error));
                    tipIcon.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.icon_error);

                    Animation shakeAnimation = AnimationUtils.loadAnimation(RegistGestrueActivity.this, R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    // A second drawing that differs from the first drops back to the first-drawing
                    // phase instead of allowing another try at the confirmation.
                    gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
                }
            }

            @Override
            public void onTooShort(boolean isRegistPhase) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.alert_pad_short));
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
                Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                tipText.startAnimation(shakeAnimation);
            }


            @Override
            public void onRegistered() {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.gesture_please_again));
                tipIcon.setVisibility(View.GONE);
                // From here the view checks the next drawing against the gesture password in
                // AppPreferences, the same value that the requests below send and store.
                gestureLockView.setVerifyKey(AppPreferences.getInstance().getGesturePassword(), RegistGestrueActivity.this);
            }

        });
    }


    //设置手势
    private void uploadGesture() {

        params = new HashMap<>();
        params.put("gesture", AppPreferences.getInstance().getGesturePassword());
        // The session token and the gesture are both read from AppPreferences when the request is
        // built, not taken from the view.
        params.put("token", AppPreferences.getInstance().getData4());

        params.put("username", username);
        params.put("action", "upload");

        params.put("sceret", AppConstants.secretKey);

        String URL = BaseApplication.getUrls().getUp_Gesture();
        Response.Listener<JSONObject> mResListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                try {
                    GestureBean gestureperson = JsonParser.fromJson(response.toString(), GestureBean.class);
                    if (gestureperson.flag.equals("0")) {
                        // With a non-empty webAuth, only the exact value "webauth" opens
                        // WebAuthActivity; any other non-empty value opens nothing, though the
                        // activity still finishes below. This branch neither stores the gesture in
                        // the local database nor clears it from AppPreferences.
                        if (StringUtils.isNotEmpty(webAuth)) {
                            if ("webauth".equals(webAuth)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("webauth", webAuth);
                                startPageWithBundle(WebAuthActivity.class, bundle);
                            }
                        } else {
                            AppPreferences.getInstance().setFlag1(true);
                            // Must run before setGesturePassword("") below, because it reads the
                            // gesture from AppPreferences; with the order reversed the database
                            // would receive an empty string. The row is keyed by the "username"
                            // extra.
                            gestureDao.updateGesture(username, AppPreferences.getInstance().getGesturePassword());
                            Intent intent = new Intent();
                            intent.setClass(activity, MainActivity.class);
                            startActivity(intent);
                            AppPreferences.getInstance().setRegist("regist");
                            AppPreferences.getInstance().setGesturePassword("");
                        }
                        // Runs after either success branch, so this screen leaves the back stack
                        // whichever page was opened.
                        activity.finish();

                    } else {
                        tipText.setVisibility(View.VISIBLE);
                        // Shows the ErrorMessages entry for the server's error_code, then resets
                        // the view so the user draws the gesture twice again.
                        tipText.setText(ErrorMessages.errorMessages.get(gestureperson.error_code));
                        tipIcon.setVisibility(View.VISIBLE);
                        tipIcon.setImageResource(R.mipmap.icon_error);
                        Animation shakeAnimation = AnimationUtils.loadAnimation(RegistGestrueActivity.this, R.anim.shake);
                        tipText.startAnimation(shakeAnimation);
                        gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or reading the response, including a null flag,
                    // is shown as a network error, and the drawing restarts.
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getResources().getString(R.string.network_error));
                    tipIcon.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.icon_error);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(RegistGestrueActivity.this, R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
                }
            }
        };

        Response.ErrorListener mErrListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // A transport failure is reported both as a toast from ErrorToaster and as the
                // inline tip, and then the drawing restarts.
                ErrorToaster.showError(error);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.network_error));
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
                Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                tipText.startAnimation(shakeAnimation);
                gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
            }
        };

        EncryptedSignedRequest request = new EncryptedSignedRequest(URL, mResListener, mErrListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(activity).getRequestQueue().add(request);
    }

    //设置手势
    private void commitGesture() {

        params = new HashMap<>();
        params.put("gesture", AppPreferences.getInstance().getGesturePassword());
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", username);
        // mobile and code are sent as empty strings; only gesture, token, username and "sceret"
        // carry values in this request.
        params.put("mobile", "");
        params.put("code", "");
        params.put("sceret", AppConstants.secretKey);

        String URL = BaseApplication.getUrls().getCommit_tel();
        Response.Listener<JSONObject> mResListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                try {
                    GestureBean gestureperson = JsonParser.fromJson(response.toString(), GestureBean.class);
                    if (gestureperson.flag.equals("0")) {
                        // Clears SyncTime1 to SyncTime4, which UnlockActivity uses for the lockout
                        // start, lockout length, "isluck" marker and round. The new gesture
                        // therefore begins with no pending lockout.
                        AppPreferences.getInstance().setSyncTime1("");
                        AppPreferences.getInstance().setSyncTime2("");
                        AppPreferences.getInstance().setSyncTime3("");
                        AppPreferences.getInstance().setSyncTime4("");

                        AppPreferences.getInstance().setFlag1(true);
                        gestureDao.updateGesture(username, AppPreferences.getInstance().getGesturePassword());
                        Intent intent = new Intent();
                        intent.setClass(activity, MainActivity.class);
                        startActivity(intent);
                        AppPreferences.getInstance().setRegist("regist");
                        AppPreferences.getInstance().setGesturePassword("");
                        activity.finish();
                    } else {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText(ErrorMessages.errorMessages.get(gestureperson.error_code));
                        tipIcon.setVisibility(View.VISIBLE);
                        tipIcon.setImageResource(R.mipmap.icon_error);
                        Animation shakeAnimation = AnimationUtils.loadAnimation(RegistGestrueActivity.this, R.anim.shake);
                        tipText.startAnimation(shakeAnimation);
                        gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getResources().getString(R.string.network_error));
                    tipIcon.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.icon_error);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(RegistGestrueActivity.this, R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
                }
            }
        };

        Response.ErrorListener mErrListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.network_error));
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.icon_error);
                Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                tipText.startAnimation(shakeAnimation);
                gestureLockView.setVerifyKey("regist", RegistGestrueActivity.this);
            }
        };

        EncryptedSignedRequest request = new EncryptedSignedRequest(URL, mResListener, mErrListener, params);
        // A 20000 ms (20 s) timeout is set for this request only; uploadGesture keeps the
        // request's default.
        request.setTimeout(20000);
        request.encryptParams(true, true);

        RequestManager.getInstance(activity).getRequestQueue().add(request);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Coming from "fingesture", back signs the user out locally: it cancels notification
            // id 1, stops the push service, clears device data and the session, and sets flag1 to
            // false. The key event is still passed to the superclass afterwards.
            if (fromPage.equals("fingesture")) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(1);
                PushManager.getInstance().stopService(getApplicationContext());
                finish();
                DeviceUtil.clearAllData(activity);
                AppPreferences.getInstance().setFlag1(false);
                BaseApplication.clearSessionData();
                return super.onKeyDown(keyCode, event);
            } else {
                // For any other origin, back clears Data5, which UnlockActivity reads as the
                // current username, and returns to LoginActivity.
                AppPreferences.getInstance().setData5("");
                // 登陆界面
                startPage(LoginActivity.class);
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
