/*
 * Shows an incoming QR-code sign-in or registration request and sends the user's answer to the
 * server. initViews reads the request details from the launching Intent, fills in the app name and
 * logo, and labels the approve button according to the action. A click on approve or deny goes
 * through onViewClick to submitConfirm. submitConfirm builds a form of session, network, location
 * and device values and queues it on the shared request queue. The reply goes to
 * ConfirmSuccessListener or ConfirmErrorListener, which are both given this activity.
 */
package com.telbevo.app.android.activity.auth;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.util.ActivityUtil;
import com.telbevo.app.android.util.CircleTransform;
import com.telbevo.app.android.util.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginBoundActivity extends BaseFragmentActivity {
    private String qrCodeId;//二维码内容id
    private ImageView logoView;
    private TextView appNameView;
    private Button approveButton;
    private Button denyButton;
    private String appName;
    private String action;
    private String appLogo;//网站logo
    /**
     * qrCode and once are copied unchanged from the Intent into the confirm request as "qrcode"
     * and "once".
     */
    private String qrCode;
    private String once;
    /**
     * params is rebuilt on every submit, so a second click replaces the map that an earlier click
     * stored.
     */
    private Map<String, String> params;

    @Override
    protected int getLayoutResId() {
        return R.layout.face_login_activity;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The extras are read at the start of initViews, so they are in place before the views
        // below are filled from them.
        qrCodeId = intent.getStringExtra("qrcodeid");
        appName = intent.getStringExtra("appname");
        action = intent.getStringExtra("action");
        appLogo = intent.getStringExtra("applogo");
        qrCode = intent.getStringExtra("qrcode");
        once = intent.getStringExtra("once");

        logoView = (ImageView) this.findViewById(R.id.icon);
        appNameView = (TextView) this.findViewById(R.id.website);
        approveButton = (Button) this.findViewById(R.id.login);
        denyButton = (Button) this.findViewById(R.id.cancel);

        // The view with this raw id shares the click listener, and onViewClick finishes the
        // activity for it without sending any answer.
        this.findViewById(2131624267).setOnClickListener(this);
        approveButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);

        appNameView.setText(appName);
        // Only the exact action "login" gives the login label; every other value shows the
        // register label.
        if(action.equals("login"))
            approveButton.setText(R.string.login_action);
        else
            approveButton.setText(R.string.register_action);
        // The logo URL is loaded with Glide into logoView, using a CircleTransform built with 5.
        Glide.with(this).load(appLogo).a().a(2130837808)
                .b(2130837805).c()
                .a(new com.bumptech.glide.load.resource.bitmap.d[]{new CircleTransform(this, 5)})
                .into(logoView);
    }

    @Override
    protected void onViewClick(View v) {
        // Deny sends agree "0" and approve sends agree "1"; every other field of the request is
        // the same for both.
        switch (v.getId()){
            case 2131624267:
                finish();
                break;
            case R.id.cancel:
                submitConfirm("0");
                break;
            case R.id.login:
                submitConfirm("1");
                break;
        }
    }

    /**
     * The loading indicator is shown here, and nothing in this method hides it again.
     */
    private void submitConfirm(String isApporve){
        showLoading();
        params = new HashMap<String, String>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("agree", isApporve);
        params.put("qrcode",qrCode);
        params.put("once",once);
        // Wifi name and MAC are read from NetWorkUtil at submit time, while the location and
        // address fields come from the values UserSession already holds.
        params.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        params.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        params.put("longitude", UserSession.getInstance().getLongitude());
        params.put("latitude", UserSession.getInstance().getLatitude());
        params.put("countrycode", UserSession.getInstance().getCountryCode());
        params.put("citycode", UserSession.getInstance().getCityCode());
        params.put("address", UserSession.getInstance().getAddress());
        params.put("device_token", ActivityUtil.getDeviceToken(this));
        params.put("sceret", AppConfig.SECRET);

        // The target URL comes from the application's API config, so the application context must
        // be a BaseApplication for this cast to succeed.
        ApiRequest append = new ApiRequest(((BaseApplication) this.getApplicationContext()).getApiConfig().getConfirmqr(),
                new ConfirmSuccessListener(this), new ConfirmErrorListener(this), params);
        append.configure(true, true);
        // The request is only queued here; submitConfirm returns at once and the outcome arrives
        // through the listeners.
        RequestManager.getInstance(this).getRequestQueue().add(append);
    }



}
