/*
 * Shows push messages for the stored token and user name in a list that reloads each time the
 * fragment resumes and on pull-to-refresh. onCreateView only wires the views; onResume, onRefresh
 * and onLoadMore each call loadPushes. That method sends one encrypted, signed request and, on the
 * reply, either builds a new NoDealAdapter from the returned messages or shows the empty view.
 * isRefreshing is set by onRefresh and cleared by the reply or the error, and it decides whether
 * the spinner has to be stopped.
 */
package com.telbevo.app.android.activity.verification_center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.NoDealAdapter;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LogBean;
import com.telbevo.app.android.bean.PushBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.listener.ActionListener;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The swipe layout calls onRefresh on this instance; onLoadMore comes from the ActionListener
 * interface.
 */
public class UndealtFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ActionListener {
    private RecyclerView recyclerView;
    private LinearLayout footerLayout;
    private NestedScrollView noDataLayout;
    private TextView noDataText;
    private SwipeRefreshLayout refreshLayout;
    private int page=1;
    /**
     * Replaced by a new NoDealAdapter on every reply with messages rather than updated in place.
     */
    private NoDealAdapter adapter;
    private LogBean logBean;
    /**
     * Holds the most recent parsed reply; each response overwrites it.
     */
    private PushBean pushBean;
    private List<LogBean.LogsEntity> logList=new ArrayList<>();
    private String language;
    /**
     * True from onRefresh until the reply or the error clears it and stops the spinner.
     */
    private Boolean isRefreshing=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty text is set here, but no request runs here; loading starts in the lifecycle
        // callback onResume().
        View view=inflater.inflate(R.layout.nodeal_item,container,false);
        recyclerView=(RecyclerView)view.findViewById(R.id.nodeal_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        noDataLayout=(NestedScrollView)view.findViewById(R.id.no_data_layout);
        footerLayout=(LinearLayout)view.findViewById(R.id.footer_linearlayout);
        noDataText=(TextView)view.findViewById(R.id.no_data);
        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.refresh_nodeal);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
        noDataText.setText(R.string.nodata);
        return view;
    }

    /**
     * Takes no page: every call asks for the same message list with token, user name, the constant
     * key and a language code, so each reply replaces what is shown instead of adding to it.
     */
    private void loadPushes(){

        Map<String,String>map=new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        // cn for a Chinese device locale, en for any other, chosen again on each call.
        if(DeviceUtil.isChineseLocale(getActivity()))
            {
                language="cn";
            }
        else
            {
                language="en";
            }
        map.put("language",language);
        String url= BaseApplication.getUrls().getPushs();
        Response.Listener listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String s) {
                // The reply is parsed into PushBean; getMsgs() being null and being empty both
                // count as no messages below.
                pushBean=JsonParser.fromJson(jsonObject.toString(),PushBean.class);
                // A flag of 0 means success. Pull-to-refresh shows the pushes just received.
                if(pushBean.getFlag()==0)
                    {
                        Logger.debug("TAG",pushBean.toString());
                        // On a refresh the spinner is stopped first, before the list or the empty
                        // view is chosen.
                        if(isRefreshing)
                            {
                                refreshLayout.setRefreshing(false);
                                isRefreshing = false;
                                if (pushBean.getMsgs() != null && pushBean.getMsgs().size() != 0)
                                    {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataLayout.setVisibility(View.GONE);
                                        // A new adapter built from this reply's messages replaces
                                        // the one previously set on the list.
                                        adapter = new NoDealAdapter(getActivity(),pushBean.getMsgs());
                                        recyclerView.setAdapter(adapter);
                                    }
                                else
                                    {
                                        // The footer is hidden and the swipe container kept
                                        // visible so the user can pull again.
                                        footerLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }
                            }
                        else
                            {
                                // Reply to onResume or onLoadMore: the same list-or-empty choice
                                // as the refresh branch, without touching the spinner.
                                if(pushBean.getMsgs()!=null&&pushBean.getMsgs().size()!=0)
                                    {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataLayout.setVisibility(View.GONE);
                                        adapter = new NoDealAdapter(getActivity(),pushBean.getMsgs());
                                        recyclerView.setAdapter(adapter);
                                    }
                                else
                                    {
                                        // When there are no messages, the list is hidden and the
                                        // empty view is shown.
                                        recyclerView.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }
                            }
                    }
                else
                    {
                        // A non-zero flag shows the empty view; the previous adapter stays set on
                        // the hidden list.
                        noDataLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        if(isRefreshing)
                            {
                                isRefreshing=false;
                                refreshLayout.setRefreshing(false);
                            }
                    }

            }
        };
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
               // An error is reported through ErrorToaster, any list already shown is hidden
               // behind the empty view, and the spinner stops if a refresh was running.
               ErrorToaster.showError(volleyError);
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if(isRefreshing)
                    {
                        refreshLayout.setRefreshing(false);
                        isRefreshing=false;
                    }
            }
        };
        // The request carries both listeners and is queued on the queue from RequestManager for
        // the current activity, with encryptParams applied first.
        EncryptedSignedRequest request=new EncryptedSignedRequest(url, listener, errorListener, map);
        request.encryptParams(true,true);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    // Lifecycle callback: reloads the pending requests each time it runs
    @Override
    public void onResume() {
        super.onResume();
        loadPushes();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadPushes();
        footerLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
    }

        @Override
        public void onRefresh() {
            // isRefreshing is set before the request so its reply stops the spinner; nothing else
            // needs resetting because loadPushes always fetches the whole list.
            isRefreshing=true;
            loadPushes();
        }

}
