/*
 * Shows the Wi-Fi network the device is on, lets the user mark it as trusted, and lists the
 * networks already stored for the account so each one can be removed. onResume calls
 * refreshWifiState. That method reads the current network from NetWorkUtil and checks WifiDao for
 * a row matching name, MAC and the getData5() value, then sets the trust button and the list from
 * the result. A tap on the trust button sends an "add" request through uploadWifi, and a row's
 * delete button calls deleteWifi. Both post an EncryptedSignedRequest and change local WifiDao
 * rows only when the reply's flag is "0", then call reloadWifiList so the screen follows the
 * stored data.
 */
package com.telbevo.app.android.activity.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.WifiResponse;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.WifiDao;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信任wifi
 */
public class TrustWifiActivity extends BaseActivity {

    private ListView wifiListView; // 登录过得WIFI wifiListView
    private TextView wifiNameText; // 在线的WIFI 名称
    private TextView wifiMacText; // 在线的Wifi mac
    private RelativeLayout wifiOnlineLayout; // 在线网络提示layout
    private TextView wifiOnlineText; // 在线网络提示信息
    /**
     * Set only by refreshWifiState, which uses it when the stored list is empty to choose between
     * the online hint and the no-Wi-Fi tip.
     */
    private boolean isWifiOnline; // 网络是否在线
    private LinearLayout noWifiTipLayout; // 无wifi局域网提示Layout
    private TextView wifiListTitle;
    private Button trustButton; // 信任按钮
    private WifiDao wifiDao; // WIFI数据库操作对象
    /**
     * Built by refreshWifiState on every non-empty refresh; reloadWifiList reuses it and only
     * builds one when it is still null.
     */
    private WifiListAdapter wifiListAdapter; // WIFI列表数据加载适配器

    private Context appContext; // 应用上下文对象
    /**
     * Null when the device is not on Wi-Fi; reloadWifiList and the delete callback test it before
     * enabling the trust button again.
     */
    private String currentWifiName; // 当前在线网络状态WIFI 名称
    private String currentWifiMac; // 当前在线网络状态WIFI MAC

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trust_wifi;
    }

    @Override
    protected void initData() {
        appContext = this;
        // One DAO instance is shared by every query here and by the upload and delete callbacks.
        wifiDao = new WifiDao();  // WIFI数据库操作对象
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.trust_wifi);
        setBackClick();
        this.wifiNameText = (TextView) findViewById(R.id.tv_wifiname_online);
        this.wifiMacText = (TextView) findViewById(R.id.tv_wifimac_online);
        this.wifiListTitle = (TextView) findViewById(R.id.tv_wifi_list);
         this.trustButton = (Button) findViewById(R.id.is_trust);
        this.wifiListView = (ListView) findViewById(R.id.wifi_list);
        this.wifiOnlineLayout = (RelativeLayout) findViewById(R.id.rl_wifi_online);
        this.wifiOnlineText = (TextView) findViewById(R.id.tv_wifi_online);
        this.noWifiTipLayout = (LinearLayout) findViewById(R.id.ll_nowifi_tip);
        // Only the trust button is registered with the activity; list rows set their own delete
        // listeners in getView.
        trustButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume picks up a network change made while the screen was in the
        // background, e.g. after switching Wi-Fi in system settings.
        this.refreshWifiState();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.is_trust:
                // The table is checked again at tap time instead of relying on the button state.
                // If a row already matches the current name, MAC and getData5() value, no request
                // is sent and the button is only restyled as added. For an add the id is "0"; on
                // success insertWifi stores the id taken from the reply.
                List<Map<String, String>> searchMemo = this.wifiDao.queryByNameMacTel(this.currentWifiName, this.currentWifiMac, AppPreferences.getInstance().getData5());
                if (searchMemo.size() == 0){
                    this.uploadWifi("add", this.currentWifiName, this.currentWifiMac, this.wifiDao, "0");
                } else{
                    this.trustButton.setClickable(false);
                    this.trustButton.setText(R.string.added);
                    this.trustButton.setTextColor(this.getResources().getColor(R.color.text_gray));
                    this.trustButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_login_item_white));
                }
                break;
        }
    }

    /**
     * 初始化列表数据、网络状态
     */
    private void refreshWifiState() {
        // With no network, both online views are hidden and currentWifiName and currentWifiMac
        // keep whatever the previous pass set.
        if(!NetWorkUtil.isNetworkAvailable(this)){
            this.wifiOnlineLayout.setVisibility(View.GONE);
            this.wifiOnlineText.setVisibility(View.GONE);
            this.isWifiOnline = false; // 网络没连接
        }else{
            this.isWifiOnline = true; // 网络已连接
            // 如果当前连接了WIFI
            if(NetWorkUtil.getWifiName(appContext) != null){
                this.currentWifiName = NetWorkUtil.getWifiName(appContext);
                this.currentWifiMac = NetWorkUtil.getWifiMac(appContext);
                // 判断当前WIFI 信息是否已存在
                List<Map<String, String>> searchMemo = this.wifiDao.queryByNameMacTel(this.currentWifiName, this.currentWifiMac, AppPreferences.getInstance().getData5());
                // 信任按钮初始化设置
                if (searchMemo.size() == 0){
                    this.trustButton.setClickable(true);
                    this.trustButton.setText(R.string.add);
                    this.trustButton.setTextColor(this.getResources().getColor(R.color.white));
                    this.trustButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_login_item_zise));
                } else{
                    this.trustButton.setClickable(false);
                    this.trustButton.setText(R.string.added);
                    this.trustButton.setTextColor(this.getResources().getColor(R.color.text_gray));
                    this.trustButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_login_item_white));
                }
                this.wifiNameText.setText(this.currentWifiName);
                this.wifiMacText.setText(this.currentWifiMac);
            } else {  // 其他网络格式
                // On a non-Wi-Fi connection the current name and MAC are cleared and the trust
                // button is disabled.
                this.currentWifiName = null;
                this.currentWifiMac = null;
                this.trustButton.setClickable(false);
                this.wifiNameText.setText("");
                this.wifiMacText.setText("");
            }
        }
        // 查询用户wifi列表
        List<Map<String, String>> wifidata = this.wifiDao.queryByTel(AppPreferences.getInstance().getData5());

        // 如果用户wifi 列表没数据，则设置相关提示layout
        if(wifidata == null || wifidata.size() ==0){
            this.wifiListView.setVisibility(View.GONE);
            this.wifiListTitle.setVisibility(View.GONE);
            if(isWifiOnline){
                this.wifiOnlineLayout.setVisibility(View.VISIBLE);
                this.noWifiTipLayout.setVisibility(View.GONE);
            } else{
                this.wifiOnlineLayout.setVisibility(View.GONE);
                this.noWifiTipLayout.setVisibility(View.VISIBLE);
            }
        } else{
                // This branch sets no visibility, so the list, its title and the two tip layouts
                // keep their previous state.
                this.wifiListAdapter = new WifiListAdapter(wifidata);
                this.wifiListView.setAdapter(wifiListAdapter);
        }
    }

    /**
     * Rereads the stored list after an add or delete and swaps it into the adapter, or hides the
     * list and re-enables the trust button, while on Wi-Fi, when nothing is left.
     */
    private void reloadWifiList() {
        List<Map<String, String>> wifidata = this.wifiDao.queryByTel(AppPreferences.getInstance().getData5());
        // Non-empty: the first load creates the adapter; later loads swap its list and call
        // notifyDataSetChanged so the ListView redraws.
        if(wifidata != null && wifidata.size() !=0){
            this.wifiListView.setVisibility(View.VISIBLE);
            this.wifiListTitle.setVisibility(View.VISIBLE);
            if(wifiListAdapter == null){
                wifiListAdapter = new WifiListAdapter(wifidata);
                this.wifiListView.setAdapter(wifiListAdapter);
            }else{
                wifiListAdapter.setWifiList(wifidata);
                wifiListAdapter.notifyDataSetChanged();
            }
        }else{
            this.wifiListView.setVisibility(View.GONE);
            this.wifiListTitle.setVisibility(View.GONE);
            // Clickable only while on Wi-Fi, because a null current name leaves nothing to add.
            this.trustButton.setClickable(this.currentWifiName != null);
            this.trustButton.setText(R.string.add);
            this.trustButton.setTextColor(this.getResources().getColor(R.color.white));
            this.trustButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_login_item_zise));
        }
    }

    // 上传wifi
    public void uploadWifi(String op,final String wifi_name,final String wifi_mac, final WifiDao wifiBiz,final String id){
        // 内容加载
        this.showLoading();
        //提交请求到http接口
        Map<String, String> map = new HashMap<String, String>();
        // The body carries the getData4() and getData5() values, AppConstants.secretKey under
        // "sceret", the network name and MAC, the op and the id. op is "add" from onViewClick; any
        // other value takes the delete branch in the reply handler.
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        map.put("wifi_name", wifi_name);
        map.put("wifi_mac", wifi_mac);
        map.put("op", op);
        map.put("id", id);

        // The cast throws ClassCastException unless the application object is a BaseApplication;
        // getUrls() supplies the endpoint.
        BaseApplication baseapp = (BaseApplication) getApplicationContext();
        String URL = baseapp.getUrls().getUPDATE_WIFI();

        Response.Listener<JSONObject> mylistener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {

                // Loading is hidden first, so every path that follows clears it, including a reply
                // that parses to null.
                TrustWifiActivity.this.hideLoading();
                if("add".equals(op)){
                    WifiResponse baseResponse = JsonParser.fromJson(response.toString(),WifiResponse.class);
                    if (baseResponse!= null){
                        // Flag "0" means success: the row is stored with the id from the reply,
                        // the list is reloaded, and the button is then set to added. Applying that
                        // style after reloadWifiList means it replaces the add style that method's
                        // empty branch would set.
                        if(baseResponse.flag.equals("0")){
                            // 提交成功更新数据库
                            wifiBiz.insertWifi(wifi_name, wifi_mac, AppPreferences.getInstance().getData5(), baseResponse.id);
                            TrustWifiActivity.this.wifiListTitle.setVisibility(View.VISIBLE);
                            TrustWifiActivity.this.wifiListView.setVisibility(View.VISIBLE);
                            reloadWifiList();
                            TrustWifiActivity.this.trustButton.setClickable(false);
                            TrustWifiActivity.this.trustButton.setText(R.string.added);
                            TrustWifiActivity.this.trustButton.setTextColor(TrustWifiActivity.this.getResources().getColor(R.color.text_gray));
                            TrustWifiActivity.this.trustButton.setBackgroundDrawable(TrustWifiActivity.this.getResources().getDrawable(R.drawable.bg_login_item_white));
                        }else {
                            // Any other flag shows the text ErrorMessages maps from error_code; a
                            // null parse shows nothing at all.
                            TrustWifiActivity.this.showLongToast(ErrorMessages.errorMessages.get(baseResponse.error_code));
                        }
                    }
                } else {

                    WifiResponse baseResponse = JsonParser.fromJson(response.toString(),WifiResponse.class);
                    if (baseResponse!= null){
                        if(baseResponse.flag.equals("0")){
                            // 删除wifi数据库
                            List<Map<String, String>> searchMemo = wifiBiz.queryByNameMacTel(TrustWifiActivity.this.currentWifiName, wifi_mac, AppPreferences.getInstance().getData5());
                            if(searchMemo.size() != 0){
                                int id = Integer.parseInt(searchMemo.get(0).get("_id"));
                                wifiBiz.deleteById(id);
                            }
                        }else{
                            TrustWifiActivity.this.showLongToast(ErrorMessages.errorMessages.get(baseResponse.error_code));
                        }
                    }
                }
            }
        };
        // Transport or server errors only clear the loading view and show ErrorToaster's message;
        // no local rows change.
        Response.ErrorListener myerrorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TrustWifiActivity.this.hideLoading();
                ErrorToaster.showError(error);
            }
        };

        final EncryptedSignedRequest myrequest= new EncryptedSignedRequest(URL, mylistener,myerrorlistener,map);
        myrequest.encryptParams(true,true);
        // The request joins the shared RequestManager queue and the method returns at once; all
        // further work happens in the two listeners.
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(myrequest);
    }

    // 删除wifi
    public void deleteWifi(final String id,final String name){
        // 内容加载
        this.showLoading();
        //提交请求到http接口
        Map<String, String> map = new HashMap<String, String>();
        // Only the server-side id is sent, with the getData4() and getData5() values and the
        // secret; name is kept for the callback to compare with the current network.
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        map.put("id", id);

        BaseApplication baseapp = (BaseApplication) getApplicationContext();
        String URL = baseapp.getUrls().getDelete_Wifi();
        Response.Listener<JSONObject> mylistener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                TrustWifiActivity.this.hideLoading();
                WifiResponse baseResponse = JsonParser.fromJson(response.toString(),WifiResponse.class);
                if (baseResponse!= null){
                    if(baseResponse.flag.equals("0")){
                        // 删除wifi数据库
                        TrustWifiActivity.this.wifiDao.deleteByWifiId(id);
                        if(TrustWifiActivity.this.currentWifiName != null && name.equals(TrustWifiActivity.this.currentWifiName)){
                            TrustWifiActivity.this.trustButton.setClickable(true);
                            TrustWifiActivity.this.trustButton.setText(R.string.add);
                            TrustWifiActivity.this.trustButton.setTextColor(TrustWifiActivity.this.getResources().getColor(R.color.white));
                            TrustWifiActivity.this.trustButton.setBackgroundDrawable(TrustWifiActivity.this.getResources().getDrawable(R.drawable.bg_login_item_zise));
                        }
                        // 从新加刷新一次数据
                        reloadWifiList();
                    }else{
                        TrustWifiActivity.this.showLongToast(ErrorMessages.errorMessages.get(baseResponse.error_code));
                    }
                }
            }
        };
        Response.ErrorListener myerrorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TrustWifiActivity.this.hideLoading();
                ErrorToaster.showError(error);
            }
        };

        final EncryptedSignedRequest myrequest= new EncryptedSignedRequest(URL, mylistener,myerrorlistener,map);
        myrequest.encryptParams(true,true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(myrequest);
    }

    /**
     * Holds the four child views of one list_wifi_item row, so getView looks them up only when it
     * inflates a new row.
     */
    public class ViewHolder{
        public TextView nameView;
        public TextView macView;
        public Button deleteButton;
        public View dividerView;
    }

    class WifiListAdapter extends BaseAdapter{

        /**
         * Rows as returned by WifiDao.queryByTel; the adapter reads the wifi_name, wifi_mac and
         * wifi_id keys.
         */
        private List<Map<String, String>> wifiList;

        public WifiListAdapter(List<Map<String, String>> wifidata){
            wifiList = wifidata;
        }

        public void setWifiList(List<Map<String, String>> wifiList) {
            this.wifiList = wifiList;
        }

        @Override
        public int getCount() {
            return this.wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; the click handler indexes wifiList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if(convertView == null){
                vh = new ViewHolder();
                // With a null parent, the layout_ attributes on the row's root in the XML are not
                // applied.
                convertView = LayoutInflater.from(appContext).inflate(R.layout.list_wifi_item, null);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_wifi_name);
                vh.macView = (TextView) convertView.findViewById(R.id.tv_wifi_mac);
                vh.deleteButton = (Button) convertView.findViewById(R.id.btn_wifi_delect);
                vh.dividerView = convertView.findViewById(R.id.view_line_trustwifi);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            // Only the last row hides its divider. The else branch is needed because a recycled
            // view may still carry the hidden state of an earlier last row. E.g. with 3 rows,
            // position 2 hides the divider and positions 0 and 1 show it.
            if(position == this.wifiList.size()-1){
               vh.dividerView.setVisibility(View.INVISIBLE);
            }else {
                vh.dividerView.setVisibility(View.VISIBLE);
            }
            vh.nameView.setText(this.wifiList.get(position).get("wifi_name"));
            vh.macView.setText(this.wifiList.get(position).get("wifi_mac"));
            // A new listener is set on every bind because the view may be recycled for another
            // position; the captured position picks the row, at click time, from whatever list the
            // adapter then holds.
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = WifiListAdapter.this.wifiList.get(position).get("wifi_id");
                    String name = WifiListAdapter.this.wifiList.get(position).get("wifi_name");
                    deleteWifi(id, name);
                }
            });
            return convertView;
        }
    }
}
