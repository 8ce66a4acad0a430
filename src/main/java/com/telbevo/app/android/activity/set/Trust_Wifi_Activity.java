/*
 * Shows the connected Wi-Fi network and the user's stored trusted networks, and sends add or
 * delete requests for them to the server. On each resume, refreshWifiState reads the SSID and
 * BSSID into fields and calls refreshWifiList. That method rebuilds the list adapter from
 * WifiStore for the session username and sets the add button's text and clickability. The edit
 * icon starts a fresh selection and redraws the list in edit mode. The delete button either leaves
 * edit mode or sends the selected ids joined by commas. The add click reuses the ssid and bssid
 * fields from the last refresh, so it depends on a refresh having run first.
 */
package com.telbevo.app.android.activity.set;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.config.AppConfig;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.dao.WifiStore;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.util.ActivityUtil;
import com.telbevo.app.android.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Trust_Wifi_Activity extends BaseFragmentActivity {
    private TextView titleView;
    private TextView ssidView;
    private Button actionButton;
    private ListView wifiListView;
    private RelativeLayout listLayout;
    private WifiListAdapter wifiAdapter;

    /**
     * Overwritten on every Wi-Fi-available refresh, so it can become null when NetWorkUtil returns
     * no BSSID.
     */
    private String bssid;
    /**
     * Only assigned when the SSID lookup is non-null, so it keeps the last seen value otherwise.
     */
    String ssid;

    WifiStore wifiStore;

    Context context;

    ImageView editImage;
    Button deleteButton;
    /**
     * Rebuilt from an empty string on each delete click that has a selection.
     */
    private String selectedIdsJoined;

    /**
     * Null until the edit icon is first pressed; each press replaces it with a new empty list,
     * discarding any earlier selection.
     */
    List<String> selectedIds;

    /**
     * The isEdit string is handed to the adapter unchanged; the callers here pass only "yes" or
     * "no". A new adapter is created on every call, so the list always reflects the current
     * WifiStore contents.
     */
    private void refreshWifiList(String isEdit) {
        List<Map<String, String>> wifis = wifiStore.getWifiList(UserSession.getInstance().getUsername());

        wifiAdapter = new WifiListAdapter(Trust_Wifi_Activity.this, wifis,
                isEdit);
        wifiListView.setAdapter(wifiAdapter);

        // An empty list hides the list area and leaves the add button enabled; with entries, the
        // button is disabled only while the connected Wi-Fi is already stored.
        if (wifis.size() != 0) {
            // Both conditions must hold to block the add button: the Wi-Fi check passes and
            // WifiStore already has a row for the current ssid and bssid under this username.
            if (NetWorkUtil.checkWifiState(context)
                    && wifiStore.findWifi(ssid, bssid, UserSession.getInstance().getUsername()).size() != 0) {
                actionButton.setText(2131165614);
                actionButton.setClickable(false);
            } else {
                actionButton.setText(2131165262);
                actionButton.setClickable(true);
            }
            listLayout.setVisibility(View.VISIBLE);


        } else {
            actionButton.setText(2131165262);
            actionButton.setClickable(true);
            listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches end by listing stored networks in non-edit mode, so stored entries stay
     * visible even without Wi-Fi. INVISIBLE, unlike GONE, keeps the button's space in the layout.
     */
    private void refreshWifiState() {
        if (!ActivityUtil.isWifiAvailable(Trust_Wifi_Activity.this)) {
            actionButton.setVisibility(View.INVISIBLE);
            ssidView.setText(2131165586);
            refreshWifiList("no");
        } else {
            actionButton.setVisibility(View.VISIBLE);
            // If the SSID lookup returns null, the label is blanked, but the ssid field keeps its
            // previous value for a later add click.
            if (NetWorkUtil.getWifiSsid(context) != null) {
                ssid = NetWorkUtil.getWifiSsid(context);
                ssidView.setText(ssid);
            } else {
                ssidView.setText("");
            }
            bssid = NetWorkUtil.getWifiBssid(context);
            refreshWifiList("no");
        }
    }

    // 删除Wifi
    public void deleteWifi(String id) {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserSession.getInstance().getToken());
        map.put("username", UserSession.getInstance().getUsername());
        map.put("sceret", AppConfig.SECRET);
        map.put("id", id);

        ApiRequest apiRequest = new ApiRequest(
                ((BaseApplication) getApplicationContext()).getApiUrls()
                        .getDelete_Wifi(),
                new DeleteWifiResponseListener(this),
                new DeleteWifiErrorListener(this), map);
        apiRequest.setRequestFlags(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(apiRequest);
    }

    // 更新Wifi
    public void updateWifi(String operation, String ssid, String bssid,
                           WifiStore wifiStore, String id) {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserSession.getInstance().getToken());
        map.put("username", UserSession.getInstance().getUsername());
        map.put("sceret", AppConfig.SECRET);
        map.put("wifi_name", ssid);
        map.put("wifi_mac", bssid);
        map.put("op", operation);
        map.put("id", id);
        ApiRequest apiRequest = new ApiRequest(
                ((BaseApplication) getApplicationContext()).getApiUrls()
                        .getUPDATE_WIFI(), new UpdateWifiResponseListener(this,
                operation, wifiStore, ssid, bssid),
                new UpdateWifiErrorListener(this), map);
        apiRequest.setRequestFlags(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(apiRequest);
    }

    @Override
    protected int getLayoutResId() {
        return 2130968656;
    }

    @Override
    protected void initData() {
        // Context and wifiStore stay null until this runs, and the refresh and click code both use
        // them.
        context = Trust_Wifi_Activity.this;
        wifiStore = new WifiStore();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(2131165750);

        ssidView = (TextView) findViewById(R.id.tv_trusted_network_ssid);
        actionButton = (Button) findViewById(R.id.btn_add_trusted_network);
        wifiListView = (ListView) findViewById(R.id.wifi_list);
        listLayout = (RelativeLayout) findViewById(R.id.rl_wifi_list);

        editImage = (ImageView) findViewById(R.id.iv_wifi_list_edit);
        deleteButton = (Button) findViewById(R.id.btn_delete_wifi);

        actionButton.setOnClickListener(this);
        editImage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means a Wi-Fi change made while the user was away shows up on
        // return.
        refreshWifiState();

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.btn_add_trusted_network:
                // Re-checks the store at click time. If the network is already stored, no request
                // is sent and the button is only made unclickable.
                if (wifiStore.findWifi(ssid, bssid, UserSession.getInstance().getUsername()).size() == 0) {
                    updateWifi("add", ssid, bssid, wifiStore, "0");
                } else {
                    actionButton.setClickable(false);
                }
                break;

            case R.id.iv_wifi_list_edit:
                selectedIds = new ArrayList<String>();
                editImage.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                refreshWifiList("yes");

                break;
            case R.id.btn_delete_wifi:
                // With nothing selected, the delete button works as a cancel: it restores the edit
                // icon and redraws the list in non-edit mode.
                if (selectedIds == null || selectedIds.size() == 0) {
                    editImage.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    refreshWifiList("no");
                } else {
                    // Join the selected ids with commas
                    selectedIdsJoined = "";
                    // The last id gets no trailing comma. For example, selected ids "3", "7" and
                    // "9" give "3,7,9", and a single "5" gives "5".
                    for (int i = 0; i < selectedIds.size(); i++) {
                        if (i == selectedIds.size() - 1) {
                            selectedIdsJoined += selectedIds.get(i);
                        } else {
                            selectedIdsJoined += selectedIds.get(i) + ",";
                        }
                    }
                    deleteWifi(selectedIdsJoined);
                }
                break;
            default:
                break;
        }
    }

}
