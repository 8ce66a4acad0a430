/*
 * Shows a confirmation screen for a QR-code request from a web app, which either logs in or binds
 * an account, and sends the user's accept or reject answer to the server. initViews reads the
 * request details from the launching Intent and fills in the app name, the logo and the confirm
 * button label. Both buttons lead to submitAgree, which gathers session, network, location and
 * device values into a parameter map and queues them as an encrypted signed Volley request. Every
 * response and error path hides the loading indicator and finishes the activity, so the screen
 * closes whatever the outcome.
 */
package com.telbevo.app.android.activity.auth;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebBoundActivity extends BaseActivity {

    private ImageView logoView;

    private TextView nameView;

    private Button sureButton;

    private Button cancelButton;

    /**
     * Rebuilt from scratch on each submitAgree call and handed to the request, so earlier
     * submissions leave nothing behind.
     */
    private Map<String, String> params;

    private String qrCodeId;

    private String appName;

    private String action;

    private String appLogo;

    private String qrCode;

    /**
     * Comes from the "once" extra and goes back unchanged in the confirm request, together with
     * qrCode.
     */
    private String once;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_bound;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The launching Intent must carry an "action" extra, because the label choice below calls
        // equals on it.
        qrCodeId = intent.getStringExtra("qrcodeid");
        appName = intent.getStringExtra("appname");
        action = intent.getStringExtra("action");
        appLogo = intent.getStringExtra("applogo");
        qrCode=intent.getStringExtra("qrcode");
        once=intent.getStringExtra("once");
        logoView = (ImageView) findViewById(R.id.login_bound_logo);
        nameView = (TextView) findViewById(R.id.login_bound_webname);
        sureButton = (Button) findViewById(R.id.login_bound_sure);
        cancelButton = (Button) findViewById(R.id.login_bound_cancle);

        // The text-style cancel only closes the screen and contacts no server, unlike the cancel
        // button, which sends an explicit rejection.
        findViewById(R.id.login_bound_textcancle).setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        nameView.setText(appName);
        // Only the exact value "login" selects the login label; any other action value gets the
        // binding label.
        if (action.equals("login")) {
            sureButton.setText(R.string.accredit_login);
        } else {
            sureButton.setText(R.string.accredit_bound);
        }
        // The logo URL shows a placeholder while loading and an error image if the load fails, and
        // is drawn with rounded corners of radius 5.
        Glide.with(this).load(appLogo).centerCrop().placeholder(R.mipmap.image_loading).error(
                R.mipmap.image_error).crossFade().transform(
                new RoundedCornerTransform(this, 5)).into(logoView);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.login_bound_textcancle:
                finish();
                break;
            case R.id.login_bound_sure:
                submitAgree("1");
                break;
            case R.id.login_bound_cancle:
                submitAgree("0");
                break;
            default:
                break;
        }
    }

    /**
     * flag is "1" when the user accepts and "0" when the user rejects; the loading indicator shown
     * here is hidden again in both callbacks.
     */
    private void submitAgree(String flag) {
        showLoading();
        params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("agree", flag);
        params.put("qrcode",qrCode);
        params.put("once",once);
        // Wi-Fi name and MAC come from NetWorkUtil at the moment of submission, not from stored
        // preferences.
        params.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        params.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        // Location and address fields are read from stored preferences, not measured here.
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("countrycode", AppPreferences.getInstance().getCountryCode());
        params.put("citycode", AppPreferences.getInstance().getSlot4());
        params.put("address", AppPreferences.getInstance().getSlot5());
        params.put("device_token", DeviceUtil.getImei(this));
        params.put("sceret", AppConstants.secretKey);
        BaseApplication baseApplication = (BaseApplication) this.getApplicationContext();
        // The endpoint comes from the application's URL set, so this cast requires the application
        // object to be a BaseApplication.
        String url=baseApplication.getUrls().getConfirmqr();
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            @SuppressWarnings("unused")
            public void onResponse(JSONObject response, String tag) {
                hideLoading();
                RegistUserBean authone = JsonParser.fromJson(
                        response.toString(), RegistUserBean.class);
                // A flag of "0" closes the screen quietly; any other flag first shows a long toast
                // whose text is looked up by error_code in ErrorMessages.
                if (authone.flag.equals("0")) {
                    finish();
                } else {
                    Toast.makeText(WebBoundActivity.this,
                            ErrorMessages.errorMessages.get(authone.error_code),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        // Network or HTTP failures are reported through ErrorToaster, and the screen still closes.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                finish();
            }
        };


        EncryptedSignedRequest request = new EncryptedSignedRequest(url, listener, errorListener, params);
        // Encryption is configured before the request enters the queue, so the request is already
        // set up when it is dispatched.
        request.encryptParams(true, true);
        // The shared RequestManager queue runs the request asynchronously, and the answer arrives
        // through the listeners above.
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }
}
