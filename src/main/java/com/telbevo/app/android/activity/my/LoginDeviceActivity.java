/*
 * Lists the devices signed in to the current account and lets the user sign this phone out or
 * force another device offline. onResume calls loadDevices, which posts an encrypted request and
 * parses the reply into LoginDeviceBean. It rebuilds sortedDevices with the entry whose token
 * matches this phone's IMEI ahead of the rest, and DeviceAdapter renders that same list. A row's
 * button calls logoutCurrentDevice for this phone, which ends in exitApp whatever the server
 * answers. For another device it calls offlineDevice, which reads sortedDevices by row position;
 * DeviceHandler later toasts the result and closes the screen.
 */
package com.telbevo.app.android.activity.my;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LoginDeviceBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆终端页面
 *
 */
public class LoginDeviceActivity extends BaseActivity {
    private ListView deviceListView;
    private DeviceAdapter deviceAdapter;
    private TextView deviceCountView;
    private LoginDeviceBean deviceBean;
    /**
     * Receives the delayed result codes from offlineDevice: 1 after a reply flag of "0", 2 for any
     * other reply.
     */
    private DeviceHandler resultHandler = new DeviceHandler(this);
    /**
     * Device list as parsed from the server reply; loadDevices removes the entry matching this
     * phone from it while building sortedDevices.
     */
    List<LoginDeviceBean.DeviceEntity> remoteDevices;
    /**
     * Display order used by both DeviceAdapter and offlineDevice, so a row position indexes the
     * same entry in each; it stays null until a reply with at least one device arrives.
     */
    List<LoginDeviceBean.DeviceEntity> sortedDevices;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_device;
    }


    /**
     * Reloads on every resume, so the count and list refresh after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 更新当前终端信息
        loadDevices();
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.login_device);
        setBackClick();
    }

    @Override
    protected void initViews() {
        deviceListView = (ListView) findViewById(R.id.lv_login_device);
        deviceCountView = (TextView) findViewById(R.id.tv_device_num);
    }

    @Override
    protected void onViewClick(View v) {
    }


    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView model;
        public TextView tail;
        public Button logoutButton;
        public ImageView logoImage;
        public View divider;
    }

    /**
     * Adapter over the list passed in; the only instance is built in loadDevices on sortedDevices.
     */
    private class DeviceAdapter extends BaseAdapter {
        private List<LoginDeviceBean.DeviceEntity> devices;

        public DeviceAdapter(List<LoginDeviceBean.DeviceEntity> data) {
            devices = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing instead of failing.
            if (devices == null || devices.size() == 0) {
                return 0;
            }
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(LoginDeviceActivity.this).inflate(R.layout.item_device, null);
                vh.model = (TextView) convertView.findViewById(R.id.tv_device_model);
                vh.tail = (TextView) convertView.findViewById(R.id.tv_device_tail);
                vh.logoutButton = (Button) convertView.findViewById(R.id.btn_device_logout);
                vh.logoImage = (ImageView) convertView.findViewById(R.id.iv_device_logo);
                vh.divider = convertView.findViewById(R.id.view_line_device);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Any platform string other than exactly "Android" gets the iPhone icon and label.
            if (devices.get(position).getInter().equals("Android")) {
                vh.logoImage.setImageResource(R.mipmap.icon_android_logo);
                vh.model.setText(R.string.android);
            } else {
                vh.logoImage.setImageResource(R.mipmap.icon_iphone_logo);
                vh.model.setText(R.string.iphone);
            }
            // The divider under the last row is hidden; other rows set it visible explicitly
            // because a recycled view may have come from the last row.
            if (position == devices.size() - 1) {
                vh.divider.setVisibility(View.INVISIBLE);
            } else {
                vh.divider.setVisibility(View.VISIBLE);
            }
            vh.tail.setText(devices.get(position).getNickname());
            // The row for this phone, whose device token equals the IMEI from DeviceUtil, gets the
            // exit label; every other row gets the downline label and a different background.
            if (devices.get(position).getDevice_token().equals(DeviceUtil.getImei(LoginDeviceActivity.this))) {
                vh.logoutButton.setText(R.string.exit);
                vh.logoutButton.setTextColor(getResources().getColor(R.color.white));
                vh.logoutButton.setBackgroundResource(R.drawable.bg_login_item_zise);
            } else {
                vh.logoutButton.setText(R.string.downline);
                vh.logoutButton.setTextColor(getResources().getColor(R.color.white));
                vh.logoutButton.setBackgroundResource(R.drawable.bg_login_item_red);
            }
            // A new listener is attached on every bind, replacing the one from the view's previous
            // position; the token is compared again at click time to choose between signing out
            // and taking offline.
            vh.logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (devices.get(position).getDevice_token().equals(DeviceUtil.getImei(LoginDeviceActivity.this))) {
                        logoutCurrentDevice();
                    } else {
                        offlineDevice(position);
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Sends token, username and the fixed secret to the devices endpoint; the loading indicator
     * shown here is hidden in both callbacks.
     */
    private void loadDevices() {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        showLoading();
        BaseApplication app = (BaseApplication) getApplicationContext();
        String devices = app.getUrls().getDevices();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                deviceBean = JsonParser.fromJson(response.toString(), LoginDeviceBean.class);
                remoteDevices = deviceBean.getDevice();
                // On a non-empty list, sortedDevices and a fresh adapter are rebuilt; on null or
                // empty, only the count becomes "0" and any adapter from an earlier load stays
                // attached.
                if (remoteDevices != null && remoteDevices.size() > 0) {
                    sortedDevices = new ArrayList<LoginDeviceBean.DeviceEntity>();
                    Boolean isLocalDevice = false;
                    // An entry whose token matches this phone is moved to sortedDevices and taken
                    // out of remoteDevices, so the second loop appends the remaining entries after
                    // it; e.g. [A, B(this phone), C] becomes [B, A, C].
                    for (int i = 0; i < remoteDevices.size(); i++) {
                        LoginDeviceBean.DeviceEntity remoteDevice = remoteDevices.get(i);
                        if (remoteDevice.getDevice_token().equals(DeviceUtil.getImei(LoginDeviceActivity.this))) {
                            sortedDevices.add(remoteDevice);
                            remoteDevices.remove(i);
                        }
                    }
                    for (int i = 0; i < remoteDevices.size(); i++) {
                        LoginDeviceBean.DeviceEntity remoteDevice = remoteDevices.get(i);
                        sortedDevices.add(remoteDevice);
                    }
                    // The count shown is the size of the rebuilt list, e.g. 3 for [B, A, C].
                    deviceCountView.setText(sortedDevices.size() + "");
                    deviceAdapter = new DeviceAdapter(sortedDevices);
                    deviceListView.setAdapter(deviceAdapter);
                } else {
                    deviceCountView.setText("0");
                }
            }
        };
        // On failure the count resets to "0" and the error is toasted; the list view is left as it
        // was.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deviceCountView.setText("0");
                ErrorToaster.showError(error);
                hideLoading();
            }
        };
        // The request is built and queued with encryptParams(true, true), the same pattern used by
        // both logout requests below.
        EncryptedSignedRequest request = new EncryptedSignedRequest(devices, listener, errorListener, map);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);

    }


    /**
     * Asks the logout endpoint to end this phone's session, then runs exitApp on a "0" flag, on
     * any other or unparsable reply, and on a network error alike, so the local sign-out happens
     * even when the server cannot be reached.
     */
    private void logoutCurrentDevice() {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        showLoading();
        BaseApplication app = (BaseApplication) getApplicationContext();
        String quit_Logout = app.getUrls().getQuit_Logout();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                RegistUserBean delrperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                if (delrperson != null && "0".equals(delrperson.flag)) {
                    exitApp();
                } else {
                    exitApp();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                exitApp();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(quit_Logout, listener, errorListener, map);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);

    }


    /**
     * 退出应用
     */
    private void exitApp() {
        // Local teardown: stops HeartBeatService, cancels the notification with id 1, stops the
        // push service and clears stored data before opening LoginActivity.
        Intent intentm2 = new Intent(this, HeartBeatService.class);
        stopService(intentm2); //停止服务
        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mManager.cancel(1);
        PushManager.getInstance().stopService(this);
        DeviceUtil.clearAllData(this);
        Intent mainIntent = new Intent(this, LoginActivity.class);
        startActivity(mainIntent);
        // finish only schedules the activity to close, so the login flag and session data below
        // are still cleared in this same call.
        finish();
        AppPreferences.getInstance().setLoggedIn(false);
        BaseApplication.clearSessionData();
    }


    /**
     * 下线设备
     *
     * @param position 设备在列表中的位置
     */
    private void offlineDevice(final int position) {
        // Sends the same credentials plus the chosen device's token as offline_device to the
        // logout endpoint; position indexes sortedDevices, which matches the rows because the
        // adapter was built on that list.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        map.put("offline_device", sortedDevices.get(position).getDevice_token());
        BaseApplication app = (BaseApplication) getApplicationContext();
        String quit_Logout = app.getUrls().getQuit_Logout();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                RegistUserBean delrperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                if (delrperson != null && "0".equals(delrperson.flag)) {
                    // The result is reported one second later through DeviceHandler (1 on flag
                    // "0", 2 otherwise), which toasts and closes this screen.
                    resultHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    resultHandler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // On a network error only the error is toasted; the screen stays open and no
                // message is sent.
                ErrorToaster.showError(error);
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(quit_Logout, listener, errorListener, map);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity; both codes hide the loading indicator again, toast the outcome and call
     * finish.
     */
    private class DeviceHandler extends Handler {
        private WeakReference<LoginDeviceActivity> activityRef;

        DeviceHandler(LoginDeviceActivity mActivity) {
            activityRef = new WeakReference<LoginDeviceActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than 1 and 2 are ignored.
            switch (msg.what) {
                case 1:
                    hideLoading();
                    showToastRes(R.string.op_other_suc);
                    finish();
                    break;
                case 2:
                    hideLoading();
                    showToastRes(R.string.op_other_fail);
                    finish();
                    break;
            }
        }
    }
}
