/*
 * Lists log entries fetched page by page from the logs URL, with pull-to-refresh and
 * scroll-triggered paging, and hands them to LogListAdapter with the tag HandledFragment. The
 * first page is requested from onCreateView. The adapter, together with an EndlessScrollListener
 * that calls back onLoadMore, is created when a page-1 reply has entries. loadLogs sends one
 * encrypted, signed request, and its two listeners use the captured page number and the
 * isRefreshing flag to replace, append or empty the list, while page, logList, adapter and
 * isRefreshing carry state between a request and its reply.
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
import com.telbevo.app.android.activity.listener.EndlessScrollListener;
import com.telbevo.app.android.adapter.LogListAdapter;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LogBean;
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
 * The swipe layout calls onRefresh on this instance, and the same instance is passed as the
 * ActionListener to loadLogs and on to the scroll listener, which calls onLoadMore.
 */
public class HandledLogFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ActionListener {
    private RecyclerView recyclerView;
    private LinearLayout footerLayout;
    private NestedScrollView noDataLayout;
    private TextView noDataText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts at 1 and only onLoadMore increases it; a refresh resets it to 1.
     */
    private int page=1;
    /**
     * Created only by a page-1 reply with entries; the append branch for later pages uses it
     * directly.
     */
    private LogListAdapter adapter;
    private LogBean logBean;
    /**
     * Replaced wholesale by a page-1 reply and extended with addAll by later pages; it is the list
     * handed to the adapter.
     */
    private List<LogBean.LogsEntity> logList=new ArrayList<>();
    private int loadedCount=0;
    private String language;
    /**
     * Distinguishes a refresh reply from the first load; every listener path that sees it set
     * clears it and stops the spinner.
     */
    private Boolean isRefreshing=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.handled_item,container,false);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        noDataLayout=(NestedScrollView)view.findViewById(R.id.no_data_layout);
        noDataText=(TextView)view.findViewById(R.id.no_data);
        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
        footerLayout=(LinearLayout)view.findViewById(R.id.footer_linearlayout);
        noDataText.setText(R.string.no_data);
        // Requests page 1 as soon as the view exists; the list stays empty until the reply builds
        // the adapter.
        loadLogs(page,this);
        return view;
    }
    @Override
    public void onLoadMore() {
        // page is advanced before loadLogs runs, so the request carries the new number: after page
        // 2, the next scroll requests 3.
        page++;
        loadLogs(page,this);
        // The footer shows while the page loads and the empty text is hidden; later-page replies
        // and errors hide the footer again.
        footerLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
    }

    /**
     * Each call makes a new parameter map and a new pair of listeners that capture this page and
     * callback; they run when the reply arrives and compare the captured page with the field.
     */
    private void loadLogs(final int page, final ActionListener callback){
        Map<String,String>map=new HashMap<>();
        map.put("token",AppPreferences.getInstance().getData4());
        map.put("username",AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        map.put("page",page+"");
        // cn or en is re-chosen on every request from the device locale and stored in the language
        // field.
        if(DeviceUtil.isChineseLocale(getActivity()))
            {
                language="cn";
            }
        else
            {
                language="en";
            }
        map.put("language",language);
        String url= BaseApplication.getUrls().getLogs_Url();
        Response.Listener listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String s) {
                Logger.errorTagged("111","handled"+jsonObject.toString());
               // logBean is overwritten by every reply, so it holds the most recent response,
               // whichever page it was for.
               logBean= JsonParser.fromJson(jsonObject.toString(),LogBean.class);
                if(logBean.getFlag()==0)
                    {
                        // A page-1 reply is either the initial load or a refresh, and isRefreshing
                        // picks which.
                        if(page==1)
                            {
                                if(isRefreshing)
                                    {
                                        // If the first load was empty, the adapter is created
                                        // here.
                                        if(logBean.getLogs()!=null&&logBean.getLogs().size()!=0)
                                            {
                                                logList=logBean.getLogs();
                                                refreshLayout.setRefreshing(false);
                                                isRefreshing=false;
                                                // Later refreshes reuse the existing adapter and
                                                // scroll listener, so only one scroll listener stays
                                                // attached.
                                                if(adapter==null)
                                                    {
                                                        adapter=new LogListAdapter(getActivity(),logList,"HandledFragment");
                                                        recyclerView.setAdapter(adapter);
                                                        recyclerView.addOnScrollListener(new EndlessScrollListener(adapter,callback));
                                                    }
                                                // The new list reference goes into the adapter
                                                // before the redraw, and the list is made visible in
                                                // case an earlier empty reply hid it.
                                                adapter.setLogs(logList);
                                                adapter.notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                noDataLayout.setVisibility(View.GONE);
                                            }
                                        else
                                            {
                                                footerLayout.setVisibility(View.GONE);
                                                // refreshLayout stays visible so the user can pull
                                                // again.
                                                refreshLayout.setVisibility(View.VISIBLE);
                                                refreshLayout.setRefreshing(false);
                                                isRefreshing=false;
                                                // The earlier rows remain in logList and the
                                                // adapter; only their view is hidden.
                                                recyclerView.setVisibility(View.GONE);
                                                noDataLayout.setVisibility(View.VISIBLE);
                                            }
                                    }
                                else
                                    {
                                        // On the first load the adapter is built from the parsed
                                        // list, and the scroll listener is attached here.
                                        if(logBean.getLogs()!=null&&logBean.getLogs().size()!=0)
                                            {
                                                logList=logBean.getLogs();
                                                adapter=new LogListAdapter(getActivity(),logList,"HandledFragment");
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.addOnScrollListener(new EndlessScrollListener(adapter,callback));
                                                noDataLayout.setVisibility(View.GONE);
                                            }
                                        else
                                            {
                                                // An empty first page leaves no adapter; only a
                                                // refresh with entries creates one afterwards.
                                                footerLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);
                                                noDataLayout.setVisibility(View.VISIBLE);
                                            }
                                    }

                            }
                        else
                            {
                                // Later pages append: 15 rows shown plus a page of 15 gives 30. An
                                // empty page only hides the footer and leaves page advanced.
                                if(logBean.getLogs()!=null&&logBean.getLogs().size()!=0)
                                    {
                                        logList.addAll(logBean.getLogs());
                                        adapter.setLogs(logList);
                                        adapter.notifyDataSetChanged();
                                        footerLayout.setVisibility(View.GONE);
                                    }
                                else
                                    {
                                        footerLayout.setVisibility(View.GONE);
                                    }
                            }
                    }
                else
                    {
                        // Any non-zero flag, whatever the page, hides the list and shows the empty
                        // view.
                        footerLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        if(isRefreshing)
                            {
                                isRefreshing=false;
                                refreshLayout.setRefreshing(false);
                            }
                        // page is rolled back only while the field still equals the page this
                        // request was for, so a reply for an older page cannot undo a newer
                        // onLoadMore; page 1 is never lowered, e.g. a failed page 4 sets it back
                        // to 3.
                        if(page>1&&HandledLogFragment.this.page==page)
                            {
                                HandledLogFragment.this.page=page-1;
                            }
                    }
            }
        };
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a request error, any loaded items stay visible; the footer and the
                // refresh spinner are cleared, and a failed later page is asked for again.
                if(page>1&&HandledLogFragment.this.page==page)
                    {
                        HandledLogFragment.this.page=page-1;
                    }
                footerLayout.setVisibility(View.GONE);
                ErrorToaster.showError(volleyError);
                if(isRefreshing)
                    {
                        refreshLayout.setRefreshing(false);
                        isRefreshing=false;
                    }
            }
        };
        // Both listeners are attached before the request is added to the queue from
        // RequestManager, with encryptParams applied first.
        EncryptedSignedRequest request=new EncryptedSignedRequest(url, listener, errorListener, map);
        request.encryptParams(true,true);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Raising isRefreshing before loadLogs sends the page-1 reply into the refresh branch,
        // which stops the spinner; page returns to 1, so scrolling afterwards starts again at 2.
        isRefreshing=true;
        page=1;
        loadLogs(1,this);
    }

}
