/*
 * Lists the applications a user can add a one-time-password account for. A footer row offers a
 * custom entry. Any list cached in preferences is shown at once, and a fresh request to the server
 * is always sent. The response is cached every time but only displayed when no cache existed yet.
 * Tapping a row opens AddAppActivity with that application's help link, name and otp name. The
 * custom footer opens it with no extras.
 */
package com.telbevo.app.android.activity.otp;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.ApplicationAdapter;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.AddApplicationResponse;
import com.telbevo.app.android.bean.ApplicationBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView appListView;
    private ImageView loadingIcon;
    private LinearLayout customAppLayout, loadingLayout;
    /**
     * Backs both the adapter and onItemClick. It stays null until the cache or the first response
     * fills it.
     */
    private List<ApplicationBean> applications;
    private View footerView;
    private RotateAnimation loadingAnimation;
    private ApplicationAdapter appAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_application_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.title_add_application);

        appListView = (ListView) findViewById(R.id.lv_application);
        footerView = View.inflate(this, R.layout.bottom_add_application, null);
        loadingIcon = (ImageView) footerView.findViewById(R.id.loading_processbar);
        customAppLayout = (LinearLayout) footerView.findViewById(R.id.ll_custom);
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.ll_loading);

        customAppLayout.setOnClickListener(this);

        appAdapter = new ApplicationAdapter(this);
        appAdapter.setApps(applications);
        appListView.addFooterView(footerView);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(this);
        loadingIcon.setVisibility(View.VISIBLE);
        // Rotates from -1 to 359 degrees around the icon's centre every 700 ms. A repeat count of
        // -1 means it repeats indefinitely until the response listener cancels it.
        loadingAnimation = new RotateAnimation(-1f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.setDuration(700);
        loadingIcon.setAnimation(loadingAnimation);
        loadingAnimation.start();

        // With a cached list, the loading row is hidden and the cached apps are shown at once. The
        // request below still runs.
        String appList = AppPreferences.getInstance().getAppList();
        if (StringUtils.isNotEmpty(appList)) {
            loadingLayout.setVisibility(View.GONE);
            AddApplicationResponse addApplicationResponse = JsonParser.fromJson(appList, AddApplicationResponse.class);
            applications = addApplicationResponse.apps;
            appAdapter.setApps(addApplicationResponse.apps);
            appAdapter.notifyDataSetChanged();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        loadApplications();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_left:
                finish();
                break;
            case R.id.ll_custom:
                startPage(AddAppActivity.class);
                break;
        }
    }

    public void loadApplications() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance()
                .getData5());
        params.put("sceret", AppConstants.secretKey);
        String language;
        // Chinese locales request "cn" and every other locale requests "en".
        if (DeviceUtil.isChineseLocale(getApplicationContext())) {
            language = "cn";
        } else {
            language = "en";
        }
        params.put("language", language);

        String url = BaseApplication.getUrls().getGET_APPLICATION_LIST();
        EncryptedSignedRequest userExists = new EncryptedSignedRequest(url,
                applicationListListener, applicationListErrorListener, params);
        userExists.encryptParams(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                .add(userExists);
    }

    Response.Listener<JSONObject> applicationListListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, String arg1) {
            loadingAnimation.cancel();
            loadingLayout.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.GONE);
            if (StringUtils.isEmpty(AppPreferences.getInstance().getAppList())) {
                AddApplicationResponse addApplicationResponse = JsonParser.fromJson(
                        response.toString(), AddApplicationResponse.class);
                applications = addApplicationResponse.apps;
                // The divider view_line is hidden when the server returned no apps.
                if (applications == null || applications.size() == 0) {
                    findViewById(R.id.view_line).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                }
                appAdapter.setApps(addApplicationResponse.apps);
                appAdapter.notifyDataSetChanged();
            }

            // Overwrites the cache with the raw response on every success, including the first.
            AppPreferences.getInstance().setAppList(response.toString());
        }
    };

    /**
     * On failure a cached list, if any, stays on screen. The divider follows whatever applications
     * currently holds.
     */
    Response.ErrorListener applicationListErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            ErrorToaster.showError(arg0);
            loadingLayout.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.GONE);
            if (applications == null || applications.size() == 0) {
                findViewById(R.id.view_line).setVisibility(View.GONE);
            } else {
                findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is a list row too, and its position equals applications.size(). The bounds
        // check skips it here, and its ll_custom click listener handles it instead.
        if (applications!= null && position < applications.size() && applications.get(position) != null) {
            Bundle bundle = new Bundle();
            bundle.putString("help_url", applications.get(position).help);
            bundle.putString("appname", applications.get(position).appname);
            bundle.putString("otpname", applications.get(position).otpname);
            startPageWithBundle(AddAppActivity.class, bundle);
        }
    }
}
