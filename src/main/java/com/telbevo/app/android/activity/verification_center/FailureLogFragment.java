/*
 * Shows a paged list of log entries fetched from the invalid-log URL, with pull-to-refresh and
 * scroll-triggered paging, and gives them to LogListAdapter with the tag FailureFragment.
 * onCreateView wires the views and requests page 1. onRefresh resets to page 1 and raises
 * isRefreshing. onLoadMore is called back through the EndlessScrollListener attached to the list
 * and asks for the next page. loadLogs sends one encrypted, signed Volley request per page, and
 * its two listeners use the captured page number and isRefreshing to replace the list, append to
 * it or show the empty view, sharing page, logList and adapter with the other methods.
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
 * The fragment is both the swipe layout's refresh listener and the ActionListener handed to
 * loadLogs and from there to the EndlessScrollListener, so reaching the end of the list calls
 * onLoadMore on this same instance.
 */
public class FailureLogFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ActionListener{
    private RecyclerView recyclerView;
    private LinearLayout footerLayout;
    private NestedScrollView noDataLayout;
    private TextView noDataText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request; onLoadMore increases it, a failed load-more lowers it again, and a
     * refresh resets it to 1.
     */
    private int page=1;
    /**
     * Stays null until a page-1 reply with entries creates it along with the scroll listener that
     * triggers onLoadMore; the later-page branch calls it without a null check.
     */
    private LogListAdapter adapter;
    private LogBean logBean;
    /**
     * The list the adapter shows: a page-1 reply replaces the reference with the parsed list, and
     * later pages addAll onto whatever list it then holds.
     */
    private List<LogBean.LogsEntity> logList=new ArrayList<>();
    private int loadedCount=0;
    private java.lang.String language;
    /**
     * Set only by onRefresh and cleared by whichever listener branch handles the reply, so a
     * page-1 reply can tell a pull-to-refresh from the first load.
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
        // Starts the first load with page still 1; the list stays empty until the reply arrives
        // and builds the adapter.
        loadLogs(page,this);
        return view;
    }

    @Override
    public void onLoadMore() {
        // The page is increased before the request is sent, and a failed request lowers it again,
        // so that page is requested on the next scroll.
        page++;
        loadLogs(page,this);
        // The footer shows while the page loads; each later-page reply, the non-zero-flag branch
        // and the error listener hide it again.
        footerLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
    }

    /**
     * Builds the parameters (stored token, user name, constant key, page and a language code) and
     * queues the request. page is captured as final, so the listeners can compare the page they
     * asked for with the field, which a newer onLoadMore or onRefresh may have changed before the
     * reply comes.
     */
    private void loadLogs(final int page, final ActionListener callback){
        Map<String,String>map=new HashMap<>();
        map.put("token",AppPreferences.getInstance().getData4());
        map.put("username",AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        map.put("page",page+"");
        // The language is chosen again on every call, cn for a Chinese locale and en for any
        // other, so a locale change applies from the next request.
        if(DeviceUtil.isChineseLocale(getActivity()))
            {
                language="cn";
            }
        else
            {
                language="en";
            }
        map.put("language",language);
        String url= BaseApplication.getUrls().getGetinvalid_Log();
        Response.Listener listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String s) {

                Logger.errorTagged("111",jsonObject.toString());
                // Each reply overwrites logBean; a flag of 0 leads to the list branches below, and
                // any other value to the empty-view branch.
                logBean= JsonParser.fromJson(jsonObject.toString(),LogBean.class);

                if(logBean.getFlag()==0)
                    {
                        // Page 1 means either the first load or a refresh and replaces the list;
                        // any higher page appends to it.
                        if(page==1)
                            {
                                if(isRefreshing)
                                    {
                                        // A refresh reuses the existing adapter, or creates one if
                                        // the first load found no entries.
                                        if(logBean.getLogs()!=null&&logBean.getLogs().size()!=0)
                                            {
                                                // logList now refers to the parsed list itself, so
                                                // later load-more replies addAll onto this same
                                                // list.
                                                logList=logBean.getLogs();
                                                // The spinner is stopped on both refresh paths and
                                                // in the error paths.
                                                refreshLayout.setRefreshing(false);
                                                isRefreshing=false;
                                                if(adapter==null)
                                                    {
                                                        adapter=new LogListAdapter(getActivity(),logList,"FailureFragment");
                                                        recyclerView.setAdapter(adapter);
                                                        // The scroll listener is added only when the adapter
                                                        // is first built, so repeated refreshes attach just
                                                        // one listener.
                                                        recyclerView.addOnScrollListener(new EndlessScrollListener(adapter,callback));
                                                    }
                                                // setLogs gives the adapter the new list reference
                                                // and notifyDataSetChanged redraws every row; the
                                                // list is shown again in case an earlier empty reply
                                                // hid it.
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
                                                // On an empty refresh the old rows are hidden, not
                                                // cleared: logList and the adapter still hold the
                                                // previous entries.
                                                recyclerView.setVisibility(View.GONE);
                                                noDataLayout.setVisibility(View.VISIBLE);
                                            }
                                    }
                                else
                                    {
                                        // First load, not a refresh: a new adapter and scroll
                                        // listener are created from the parsed entries.
                                        if(logBean.getLogs()!=null&&logBean.getLogs().size()!=0)
                                            {
                                                logList=logBean.getLogs();
                                                adapter=new LogListAdapter(getActivity(),logList,"FailureFragment");
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.addOnScrollListener(new EndlessScrollListener(adapter,callback));
                                                noDataLayout.setVisibility(View.GONE);
                                            }
                                        else
                                            {
                                                // An empty first page leaves adapter null; only a
                                                // later refresh that returns entries creates it.
                                                footerLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);
                                                noDataLayout.setVisibility(View.VISIBLE);
                                            }
                                    }

                            }
                        else
                            {
                                // Example: with 20 entries shown and a page-3 reply holding 5,
                                // logList grows to 25 and the footer is hidden. An empty page just
                                // hides the footer and leaves page at 3.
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
                        // A non-zero flag hides the list and shows the empty view on any page,
                        // including a failed load-more.
                        footerLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        if(isRefreshing)
                            {
                                isRefreshing=false;
                                refreshLayout.setRefreshing(false);
                            }
                        // The page is lowered only if no newer request has moved the field since:
                        // a failed page 3 while page is still 3 sets it to 2, so the next
                        // onLoadMore asks for 3 again. Page 1 is never lowered.
                        if(page>1&&FailureLogFragment.this.page==page)
                            {
                                FailureLogFragment.this.page=page-1;
                            }
                    }
            }
        };
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A request error keeps the list on screen, hides the footer and reports the error
                // through ErrorToaster; the page rollback below follows the same rule as in the
                // flag branch.
                footerLayout.setVisibility(View.GONE);
                ErrorToaster.showError(volleyError);
                if(page>1&&FailureLogFragment.this.page==page)
                    {
                        FailureLogFragment.this.page=page-1;
                    }
                if(isRefreshing)
                    {
                        refreshLayout.setRefreshing(false);
                        isRefreshing=false;
                    }
            }
        };
        // Both listeners are attached when the request is built, and encryptParams is called
        // before it is added to the queue from RequestManager.
        EncryptedSignedRequest request=new EncryptedSignedRequest(url, listener, errorListener, map);
        request.encryptParams(true,true);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
       // isRefreshing is raised before the request so its page-1 reply takes the refresh branch.
       // page goes back to 1, so after pages 1 to 3 were loaded, a refresh requests 1 and the next
       // scroll requests 2.
       isRefreshing=true;
        page=1;
        loadLogs(1,this);
    }
}
