/*
 * Entry screen for web authorization, opened from a link whose query carries the QR code id, auth
 * type, success and fail values, time and an MD5 signature. initData checks the signature, stores
 * the QR code in AppPreferences and either sends a signed-out user to LoginActivity or marks web
 * auth for quick login. onResume then submits the stored code after a one-second pause. The server
 * reply picks the verification screen (binding, gesture, face or voice) and this screen finishes,
 * while a failed reply shows a refresh button that resubmits.
 */
package com.telbevo.app.android.activity.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.Home_ScanBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Md5Util;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description Web认证
 */
public class WebAuthActivity extends BaseActivity {

    // 信息签名密匙
    private String signSecret = "YOUR_SIGN_SECRET";
    // 快速登录标志位
    private String authType, signature, qrCodeId;
    /**
     * These three come from the link's "fail", "success" and "time" parameters and feed only the
     * signature check.
     */
    private String failFlag;
    private String successFlag;
    private String timestamp;
    /**
     * Toggled opposite to each other: loading while a request is pending, refresh after a failure.
     */
    private RelativeLayout refreshLayout, loadingLayout;
    //加载
    private ImageView loadingImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_auth;
    }

    @Override
    protected void initData() {
        setTitle(-1);
        // The link is parsed only when no web QR code is stored; otherwise every activity in
        // AppConstants.activityStack is finished and removed.
        if (StringUtils.isEmpty(AppPreferences.getInstance().getWebQrCode())) {
            ActivityStack.getInstance(this).add(this);
            Intent intent = getIntent();
            Uri uri = intent.getData();
            qrCodeId = uri.getQueryParameter("qrcodeid");
            authType = uri.getQueryParameter("webauth");
            signature = uri.getQueryParameter("signature");
            successFlag = uri.getQueryParameter("success");
            failFlag = uri.getQueryParameter("fail");
            timestamp = uri.getQueryParameter("time");
            // The expected signature is the MD5 of qrCodeId, authType, successFlag, failFlag and
            // timestamp concatenated in that order, plus signSecret. Any other value or order
            // gives a different hash, and the screen then just finishes.
            if (!signature.equals(Md5Util.md5(qrCodeId + authType + successFlag + failFlag + timestamp + signSecret))) {
                finish();
            } else {
                // Stored before the login decision so that onResume can find and submit it.
                AppPreferences.getInstance().setWebQrCode(qrCodeId);
                // The user counts as signed out when both data5 and data4 are empty, or when the
                // biological-login preference equals "biological_no_login". The web-auth flag set
                // here makes onResume submit the code.
                if (((AppPreferences.getInstance().getData5().equals("")) && (AppPreferences.getInstance().getData4().equals(""))) || (AppPreferences.getInstance().getBiologicalLogin().equals("biological_no_login"))) {
                    // 未登录的话，进入登录页面
                    Intent loginBiz = new Intent();
                    loginBiz.setClass(this, LoginActivity.class);
                    loginBiz.putExtra("webauth", "webauth");
                    AppPreferences.getInstance().setWebAuth(true);
                    startActivity(loginBiz);
                } else if ("webauth".equals(authType)) {
                    // 设置标志位，快捷登录
                    AppPreferences.getInstance().setWebAuth(true);
                }
            }
        } else {
            // Finishes from the front of the list and removes each entry until the list is empty.
            while (AppConstants.activityStack.size() > 0) {
                AppConstants.activityStack.get(0).finish();
                AppConstants.activityStack.remove(0);
            }
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.web_refresh_but).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout);

        loadingImage = (ImageView) findViewById(R.id.webauth_loading);
        android.view.animation.Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.webauth_loading);
        loadingImage.startAnimation(hyperspaceJumpAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the web-auth flag is set. The stored code is read after a 1000 ms sleep
        // on a plain background thread, and an empty code finishes the screen.
        if (AppPreferences.getInstance().isWebAuth()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        if (StringUtils.isNotEmpty(AppPreferences.getInstance().getWebQrCode())) {
                            submitQrCode();
                        } else
                            finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.web_refresh_but:
                // Shows the loader again before resubmitting, so a second failure can swap back to
                // the refresh layout.
                loadingLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                submitQrCode();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored QR code with token, username, app secret, IMEI, Wi-Fi name and MAC, and
     * longitude and latitude to the auth-code URL as an encrypted, signed request.
     */
    public void submitQrCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("qrcode", AppPreferences.getInstance().getWebQrCode());
        map.put("sceret", AppConstants.secretKey);
        map.put("device_token", DeviceUtil.getImei(this));
        map.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        map.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        map.put("longitude", AppPreferences.getInstance().getSlot1());
        map.put("latitude", AppPreferences.getInstance().getSlot2());
        String url = ((BaseApplication) getApplicationContext()).getUrls().getAuthcode();
        Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response, String otag) {
                Home_ScanBean scanrperson = JsonParser.fromJson(response.toString(), Home_ScanBean.class);
                if ("0".equals(scanrperson.flag)) {
                    Intent loginBiz = new Intent();
                    // auth_type chooses the screen. 1 goes to WebBoundActivity and 2 to the
                    // gesture screen. 3 uses face identification when FaceDao reports a nonzero
                    // setting status for the user, and 4 uses voice identification when VoiceBiz
                    // lists at least one voice; otherwise those two, and any other value, fall
                    // back to the gesture screen.
                    switch (scanrperson.auth_type) {
                        case 1:
                            loginBiz.setClass(WebAuthActivity.this, WebBoundActivity.class);
                            break;
                        case 2:
                            loginBiz.setClass(WebAuthActivity.this, UnlockActivity_WebAuth.class);
                            break;
                        case 3:
                            FaceDao faceBiz = new FaceDao();
                            if (faceBiz.getSettingStatus(AppPreferences.getInstance().getData5()) != 0) {
                                loginBiz.setClass(WebAuthActivity.this, FaceIdentifyActivity_WebAuth.class);
                            } else
                                loginBiz.setClass(WebAuthActivity.this, UnlockActivity_WebAuth.class);
                            break;
                        case 4:
                            VoiceBiz voiceBiz = new VoiceBiz();
                            if (voiceBiz.listVoices(AppPreferences.getInstance().getData5()) != null && voiceBiz.listVoices(AppPreferences.getInstance().getData5()).size() != 0) {
                                loginBiz.setClass(WebAuthActivity.this, VoiceIdentifyActivity_WebAuth.class);
                            } else
                                loginBiz.setClass(WebAuthActivity.this, UnlockActivity_WebAuth.class);
                            break;
                        default:
                            loginBiz.setClass(WebAuthActivity.this, UnlockActivity_WebAuth.class);
                            break;
                    }

                    // iscan 1 makes UnlockActivity_WebAuth confirm the QR code through
                    // submitAgree; appkey travels as "qrcodeid" and the stored code as "qrcode".
                    loginBiz.putExtra("iscan", 1);
                    loginBiz.putExtra("from", "foreground");
                    loginBiz.putExtra("qrcodeid", scanrperson.appkey);
                    loginBiz.putExtra("ip", "");
                    loginBiz.putExtra("username", "");
                    loginBiz.putExtra("appname", scanrperson.appname);
                    loginBiz.putExtra("action", scanrperson.type);
                    loginBiz.putExtra("applogo", scanrperson.applogo);
                    loginBiz.putExtra("qrcode", AppPreferences.getInstance().getWebQrCode());
                    loginBiz.putExtra("once", scanrperson.once);
                    startActivity(loginBiz);
                    finish();
                } else {
                    // A non-"0" flag swaps the loader for the refresh layout so the user can
                    // retry.
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        };
        EncryptedSignedRequest stringRequest = new EncryptedSignedRequest(url, okListener, errorListener, map);
        stringRequest.encryptParams(true, true);
        RequestManager.getInstance(
                this).getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the stored code lets the next link launch pass the empty check in initData and
        // be verified again.
        AppPreferences.getInstance().setWebQrCode("");
    }
}
