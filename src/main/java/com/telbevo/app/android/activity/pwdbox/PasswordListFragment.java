/*
 * Shows the passwords of one selected library in a sectioned RecyclerView, with a letter side bar,
 * a search box that filters a full copy of the list, and a sync progress bar. loadPasswords()
 * reads the local store after a 200 ms delay, and updateList() sorts the result into passwordList
 * and copies it into allPasswords. After that, EventBus events from other screens and the server
 * replies to row actions (delete, collect, restore, flush) patch those lists and the adapter in
 * place. onFirstVisible() creates passwordPresenter, progressHandler and currentLibrary, which the
 * delayed load, the pre-draw listener and onEvent all use. Sync progress arrives through
 * onProgressMax()/onProgress() and queues values that progressRunnable draws every 20 ms.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.animation.IntEvaluator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.PasswordListAdapter;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.listener.PsdListListener;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragment;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.eventbus.Event_add;
import com.telbevo.app.android.eventbus.Event_collect;
import com.telbevo.app.android.eventbus.Event_del;
import com.telbevo.app.android.eventbus.Event_move;
import com.telbevo.app.android.eventbus.Event_refresh;
import com.telbevo.app.android.eventbus.Event_update;
import com.telbevo.app.android.eventbus.LibraryCheck;
import com.telbevo.app.android.eventbus.StringEvent;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.BlurTask;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.DimenUtils;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.PasswordSyncManager;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.PasswordSideBar;
import com.telbevo.app.android.weight.TelbevoSearchView;
import com.telbevo.app.android.weight.sort.PasswordSortComparator;
import com.telbevo.app.android.weight.sectionrecycleview.HeaderDecoration;
import com.telbevo.app.android.weight.sectionrecycleview.SectionTouchListener;
import com.telbevo.app.android.weight.sectionrecycleview.TouchableRecyclerView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plays three listener roles: row actions from the adapter (PsdListListener), sync callbacks from
 * PasswordSyncManager, and query changes from the search view.
 */
public class PasswordListFragment extends BaseFragment implements PsdListListener, PasswordSyncManager.SyncListener, TelbevoSearchView.SearchChangeListener {

    private LinearLayout passLayout;
    private FrameLayout progressLayout;
    private FrameLayout dataLayout;
    private PasswordSideBar sideBar;
    private TextView sideBarDialog;
    private TextView positionDialog;
    private TouchableRecyclerView listView;
    private WindowManager windowManager;
    private PasswordListAdapter adapter;
    private PasswordDetailFragment swipeMenu;
    private TelbevoSearchView searchView;
    /**
     * List type handed to adapter.setData(). loadPasswords() resets it to 0 and sets it to 1 only
     * when the library's is_public is "-1".
     */
    private int sortType = 0;
    private ImageView searchBg;
    private int[] icons;
    private TelbevoDao passwordDao;
    private TelbevoPasswordBiz passwordBiz;
    private LibraryDao vaultDao;
    private PasswordSortComparator comparator;
    /**
     * List behind the non-search view. updateList() assigns the caller's list by reference, so it
     * is the same object given to adapter.setData(), and it is what onSearchCancel() shows again.
     */
    private List<ListPsdBean> passwordList;
    /**
     * Separate copy of the last loaded list that searchPasswords() scans. It is cleared and
     * refilled on every updateList(), so row changes made later reach it only where code removes
     * them explicitly.
     */
    private List<ListPsdBean> allPasswords;
    private MemberDao memberDao;
    private ClipboardManager clipboard;
    private RelativeLayout noDataLayout;
    private ImageView noDataBg;
    private ImageView noDataTitleView;
    private PasswordSyncManager passwordPresenter;
    private ImageView progressBar;
    private ImageView progressBarBg;
    private FrameLayout progressNumLayout;
    private TextView progressNumText;
    /**
     * Runs the progress animation and the delayed list load on the thread it was built for. It is
     * created in onFirstVisible(), so loadPasswords() fails if that hook has not run yet.
     */
    private ActivityHandler progressHandler;
    /**
     * Lets the pre-draw listener do its one-time work (place the bubble, start sync) only on the
     * first pass, since the listener is never removed.
     */
    private boolean layoutDone = false;
    /**
     * Percent of the bar per synced item, set by onProgressMax(). For example, 8 items give 12.5,
     * so onProgress(3) queues 50.
     */
    private float progressStep;
    /**
     * FIFO of percent values waiting to be drawn. progressRunnable consumes one entry per tick, so
     * a fast sync is still drawn step by step.
     */
    private List<Float> pendingProgress;

    /**
     * Library whose passwords are shown. Its vault_id and is_public pick the title buttons, the
     * row behaviour in onEvent and the endpoints' parameters.
     */
    private LibraryBeanItem currentLibrary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Icon resource ids in array order. loadPasswords() indexes this with
        // DeviceUtil.iconToPosition() to pick the title-left image.
        icons = DeviceUtil.getResourceIds(getResources(), R.array.icons);
        // Registered here and unregistered in onDestroy(), so events reach this fragment only between
        // those two calls.
        EventBus.getDefault().register(this);
        View layout = inflater.inflate(R.layout.fragment_pass, null);
        return layout;
    }

    /**
     * Each case casts the event to the subclass that matches its type, so an event whose type and
     * class disagree throws ClassCastException.
     */
    public void onEvent(BaseEvent event) {
        switch (event.type) {
            case STRING_EVENT:
                StringEvent stringEvent = (StringEvent) event;
                // "0" hides the list behind the no-data view, and any other value shows the list
                // again. Both are ignored while a search is active.
                if ("0".equals(stringEvent.value)) {
                    updateEmptyState(false);
                } else {
                    updateEmptyState(true);
                }
                break;
            case MAIN_ADD:
                Event_add addEvent = (Event_add) event;
                ListPsdBean psdBean = addEvent.getBean();
                // The bean is added to the adapter and to passwordList alike, so that cancelling a
                // search still shows it.
                adapter.addItem(psdBean);
                adapter.setListType(0);
                passwordList.add(psdBean);
                // The edit guide is shown only while the guide has not been completed.
                if (!AppPreferences.getInstance().isPsdEditGuid()) {
                    ((MainActivity) getActivity()).showEditGuide();
                }
                break;
            case MAIN_DEL:
                // Undoes any horizontal scroll of the pager that may be showing this row's detail
                // before the row disappears.
                getScrollViewPager().resetScroll();
                Event_del delEvent = (Event_del) event;
                ListPsdBean deleted = adapter.moveToRecycleBin(delEvent.getPosition());
                // Also dropped from the lists that a search and its cancel show.
                passwordList.remove(deleted);
                allPasswords.remove(deleted);
                break;
            case MAIN_UPDATE:
                Event_update updateEvent = (Event_update) event;
                // The event's position indexes passwordList and the adapter alike, so the two must
                // hold the same rows in the same order when it arrives.
                passwordList.set(updateEvent.getPosition(), updateEvent.getBean());
                adapter.updateItem(updateEvent.getPosition(), updateEvent.getBean());
                break;
            case MAIN_REFRESH:
                Event_refresh refreshEvent = (Event_refresh) event;
                // In the "shareto" library a refresh takes the row out of the adapter, and in
                // every other library the row is only redrawn in place.
                if ("shareto".equals(currentLibrary.getVault_id())) {
                    adapter.moveToRecycleBin(refreshEvent.getPosition());
                } else {
                    adapter.refreshItem(refreshEvent.getPosition());
                }
                break;
            case MAIN_COLLECT:
                Event_collect eventCollect = (Event_collect) event;
                ListPsdBean bean = eventCollect.getBean();
                // A bean that is now collected is updated in place. An un-collected bean leaves
                // the list when the "collect" library is shown, because it no longer belongs
                // there, and is otherwise updated in place.
                if ("1".equals(bean.getIs_collect())) {
                    passwordList.set(eventCollect.getPosition(), bean);
                    adapter.updateItem(eventCollect.getPosition(), bean);
                } else if ("collect".equals(currentLibrary.getVault_id())) {
                    adapter.moveToRecycleBin(eventCollect.getPosition());
                } else {
                    passwordList.set(eventCollect.getPosition(), bean);
                    adapter.updateItem(eventCollect.getPosition(), bean);
                }
                break;
            case MAIN_MOVE:
                Event_move moveEvent = (Event_move) event;
                // A position of -1 or less skips the pager reset but still reaches the branches
                // below.
                if (moveEvent.getPosition() > -1) {
                    getScrollViewPager().resetScroll();
                }
                // In the "all" library a moved password stays and its row is replaced with the new
                // bean. In any other library the row is removed from the adapter.
                if ("all".equals(currentLibrary.getVault_id())) {
                    passwordList.set(moveEvent.getPosition(), moveEvent.getBean());
                    adapter.replaceItem(moveEvent.getPosition(), moveEvent.getBean());
                } else {
                    adapter.moveToRecycleBin(moveEvent.getPosition());
                }
                break;
            case LIBRARY_CHECK:
                // Empties the adapter before loading the new library, so old rows are not shown
                // during loadPasswords()'s 200 ms delay.
                adapter.clear();
                LibraryCheck check = (LibraryCheck) event;
                currentLibrary = check.getLibrary();
                loadPasswords();
                break;
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleRight(R.mipmap.title_add, 0);
        passLayout = (LinearLayout) view.findViewById(R.id.pass_layout);
        progressLayout = (FrameLayout) view.findViewById(R.id.pass_progress);

        dataLayout = (FrameLayout) view.findViewById(R.id.psd_datalayout);
        searchBg = (ImageView) view.findViewById(R.id.psd_searchbg);
        searchBg.setOnClickListener(this);

        // Used by onCopy() to put a password's text on the system clipboard.
        clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // onFirstVisible() builds its own instances of the first four of these, replacing the ones
        // made here if it runs later. memberDao is created only here.
        passwordDao = new TelbevoDao();
        passwordBiz = new TelbevoPasswordBiz();
        vaultDao = new LibraryDao();
        memberDao = new MemberDao();
        comparator = new PasswordSortComparator();

        noDataLayout = (RelativeLayout) view.findViewById(R.id.psd_nodata);
        noDataBg = (ImageView) view.findViewById(R.id.psd_nodeta_bg);
        noDataTitleView = (ImageView) view.findViewById(R.id.psd_nodeta_titile);
        listView = (TouchableRecyclerView) view.findViewById(R.id.psd_listview);
        adapter = new PasswordListAdapter(getActivity());
        adapter.setItemListener(this);
        listView.setAdapter(adapter);
        adapter.setListType(0);
        // Draws section headers from the adapter's data. Headers are cached, hence the observer
        // below.
        final HeaderDecoration headersDecor = new HeaderDecoration(adapter);
        listView.addItemDecoration(headersDecor);
        listView.addOnItemTouchListener(new SectionTouchListener(getContext()));
        // Only onChanged() is overridden, so headers are rebuilt after full-data changes such as
        // setData() or clear(), but not after item-range notifications.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        searchView = (TelbevoSearchView) view.findViewById(R.id.pass_searchview);
        searchView.setSearchChange(this);

        sideBar = (PasswordSideBar) view.findViewById(R.id.main_passwordbox_sideBar);
        sideBarDialog = (TextView) view.findViewById(R.id.psd_sidebar_dialog);
        sideBar.setTextView(sideBarDialog);
        sideBar.setOnTouchingLetterChangedListener(new PasswordSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The side bar passes the touched letter; getPositionForSection() yields -1 when
                // no row starts that section, and then the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // An offset of 0 puts the section's first row flush with the top of the list.
                    listView.getLinearLayoutManager().scrollToPositionWithOffset(position, 0);
                }
            }
        });

        // Progress views are set up first because their pre-draw listener may start a sync. The
        // list load comes last.
        initProgressViews(view);
        initWindowDialog();
        loadPasswords();
    }

    /**
     * Bar width at 0 %, read in initProgressAnimation() once layout has given the bar a size.
     */
    int progressStartWidth = 0;

    @Override
    public void onStart2() {
        initProgressAnimation();
    }

    /**
     * Width of the bar background, which the bar reaches at 100 %.
     */
    int progressEndWidth = 0;

    private void initProgressViews(View view) {

        progressNumLayout = (FrameLayout) view.findViewById(R.id.progressnumlayout);
        progressNumText = (TextView) view.findViewById(R.id.progressnum);
        progressBar = (ImageView) view.findViewById(R.id.progressbar);
        progressBarBg = (ImageView) view.findViewById(R.id.progressbarbg);
        // Widths are zero until layout, so the first pre-draw pass is the earliest point where the
        // bubble can be placed and the bar widths read.
        final ViewTreeObserver vto = progressBar.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!layoutDone) {
                    layoutDone = true;
                    // Centres the percent bubble on the bar's right edge. For example, right 40
                    // and bubble width 30 give x = 40 - 15 = 25. The width is halved with integer
                    // division.
                    progressNumLayout.setX(progressBar.getRight() - progressNumLayout.getWidth() / 2);
                    // Sync and the progress animation start only when a network is available at
                    // that moment. Otherwise this path never shows the progress panel.
                    if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                        passwordPresenter.startSync();
                        onStart2();
                    }
                }
                // Returning true lets the frame draw. The listener stays attached, so layoutDone
                // is what keeps this body to one run.
                return true;
            }
        });

    }

    /**
     * Only queues the value. Drawing happens when progressRunnable next runs on progressHandler.
     */
    private void addProgress(float currentValue) {
        pendingProgress.add(currentValue);
    }

    /**
     * Polling loop on progressHandler. Each tick with a queued value moves the bubble, writes the
     * rounded percent and resizes the bar, then schedules itself 20 ms later.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingProgress.size() > 0) {
                float value = pendingProgress.get(0);
                progressNumLayout.setX(progressBar.getRight() - progressNumLayout.getWidth() / 2);
                // "##0" rounds to a whole number with DecimalFormat's default HALF_EVEN mode. For
                // example, 12.5 shows "12", 37.5 shows "38" and 99.6 shows "100".
                DecimalFormat df = new DecimalFormat("##0");
                String num = df.format(value);
                progressNumText.setText(num + "%");
                float fraction = value / 100;
                // IntEvaluator gives start + fraction * (end - start) as an int. For example,
                // start 8, end 308 and value 50 give 8 + 0.5 * 300 = 158.
                progressBar.getLayoutParams().width = intEvaluator.evaluate(fraction, progressStartWidth, progressEndWidth);
                progressBar.requestLayout();
                // The next tick is scheduled before the entry is removed, and both happen on the
                // same handler, so the entry is gone before that tick runs.
                progressHandler.postDelayed(progressRunnable, 20);
                pendingProgress.remove(0);
                // Once the shown text reaches "100", onError() hides the panel after 100 ms and
                // removes the pending runnable.
                if (num.equals("100")) {
                    onError();
                }
            } else {
                // With nothing queued, the runnable reposts itself with no delay, so it keeps
                // polling until onError() removes it from progressHandler.
                progressHandler.post(progressRunnable);
            }
        }
    };

    /**
     * Starts another sync. Progress and completion come back through the SyncListener callbacks
     * below.
     */
    public void refreshData() {
        passwordPresenter.startSync();
    }

    /**
     * Adds a TextView straight to the window, above the fragment's layout. It starts invisible,
     * and the not-focusable and not-touchable flags let touches pass through to the views below.
     */
    private void initWindowDialog() {
        windowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        positionDialog = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_position, null);
        positionDialog.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // The view added here must be removed in onDestroy(), or the window stays attached after the
        // fragment is gone.
        windowManager.addView(positionDialog, params);
    }

    /**
     * Sorts the caller's list in place with the comparator, so the list passed in is reordered,
     * and passwordList then refers to that same list.
     */
    private void updateList(List<ListPsdBean> listData, int type) {
        Collections.sort(listData, comparator);
        passwordList = listData;
        if (allPasswords != null)
            allPasswords.clear();
        else
            allPasswords = new ArrayList<>();
        allPasswords.addAll(listData);
        // An empty result hides the list and side bar without calling adapter.setData(), so the
        // adapter keeps whatever it last held.
        if (listData == null || listData.size() == 0) {
            listView.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            adapter.setData(listData, type);
        }
    }

    /**
     * Does nothing during a search, so that an event cannot replace the search results with the
     * full list or the no-data view.
     */
    private void updateEmptyState(boolean show) {
        if (searchView.isSearching()) {
            return;
        }
        if (show) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
        } else {
            showNoData();
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowManager != null) {
            windowManager.removeView(positionDialog);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up the sync manager with the same DAO types, and selects the default library: vault_id
     * "all", is_public "-3", creator "-1", with its own empty-state image and icon.
     */
    @Override
    protected void onFirstVisible() {
        passwordDao = new TelbevoDao();
        passwordBiz = new TelbevoPasswordBiz();
        vaultDao = new LibraryDao();
        comparator = new PasswordSortComparator();
        allPasswords = new ArrayList<>();
        passwordPresenter = new PasswordSyncManager(passwordDao, vaultDao, passwordBiz);
        passwordPresenter.setSyncListener(this);

        currentLibrary = new LibraryBeanItem();
        currentLibrary.setVault_id("all");
        currentLibrary.setIs_public("-3");
        currentLibrary.setCreator_id("-1");
        currentLibrary.setNoneImg(R.mipmap.bg_psd_nodata);
        currentLibrary.setIconccPosition(R.mipmap.library_all);
        currentLibrary.setVault_name(getResources().getString(R.string.password_all));

        // Must exist before loadPasswords() posts to it. initView() calls loadPasswords()
        // directly, so this hook has to run first.
        progressHandler = new ActivityHandler(activity);
    }

    /**
     * Shows the panel and captures the start and end bar widths at this moment, so it relies on
     * the pre-draw pass that calls it having laid out the bar.
     */
    private void initProgressAnimation() {
        progressLayout.setVisibility(View.VISIBLE);
        // Setting a null listener still leaves the panel clickable, so taps on it do not reach the
        // views beneath.
        progressLayout.setOnClickListener(null);
        progressBarBg.getWidth();
        progressStartWidth = progressBar.getWidth();
        progressEndWidth = progressBarBg.getWidth();
        intEvaluator = new IntEvaluator();
        // A fresh queue per run drops any values left from an earlier sync.
        pendingProgress = new ArrayList<>();
        progressHandler.postDelayed(progressRunnable, 0);//播放动画
    }

    IntEvaluator intEvaluator;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancels a search first, so the full list is back when the picker returns. Request
            // code 1 is used for the library picker, the add screen and the share screens alike.
            case R.id.activity_title_left:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                Bundle abundle = new Bundle();
                abundle.putString("libid", currentLibrary.getVault_id());
                Intent intent = new Intent(getActivity(), Library_Check_Activity.class);
                intent.putExtras(abundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.activity_title_rightneiber:
                Intent i = new Intent();
                // The second right button acts only in libraries whose is_public is "2". The
                // creator goes to the add-member screen when the library has no members yet and to
                // the manager otherwise, and anyone else gets the read-only member screen.
                if ("2".equals(currentLibrary.getIs_public())) {
                    if (BaseApplication.getCurrentUserId().equals(currentLibrary.getCreator_id())) {
                        if (memberDao.countLibraryMembers(currentLibrary.getVault_id()) == 0) {
                            i.setClass(getActivity(), MemberAddActivity.class);
                            i.putExtra("lib_id", currentLibrary.getVault_id());
                            i.putExtra("lib_name", currentLibrary.getVault_name());
                            startActivity(i);
                        } else {
                            i.setClass(getActivity(), MemberMangerActivity.class);
                            i.putExtra("lib_id", currentLibrary.getVault_id());
                            startActivity(i);
                        }
                    } else {
                        i.setClass(getActivity(), MemberLookActivity.class);
                        i.putExtra("lib_id", currentLibrary.getVault_id());
                        startActivity(i);
                    }
                }
                break;
            case R.id.activity_title_right:
                // In the "recycle" library the right button empties the trash after a confirm
                // dialog, and only when rows are shown. Elsewhere it opens the add screen for the
                // current library.
                if ("recycle".equals(currentLibrary.getVault_id())) {
                    if (adapter.getItemCount() > 0) {
                        DialogHelper.showTwoButtonDialog(getContext(),
                                getResources().getString(R.string.dialog_cancle),
                                getResources().getString(R.string.delete),
                                getResources().getString(R.string.password_recycle_clear_title),
                                getResources().getString(R.string.password_recycle_clear_content),
                                true,
                                new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        flushTrash();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                } else {
                    Intent addIntent = new Intent(getActivity(), Password_Add_Activity.class);
                    addIntent.putExtra("lib_id", currentLibrary.getVault_id());
                    startActivityForResult(addIntent, 1);
                }
                break;
            // Tapping the blurred background behind the search ends the search.
            case R.id.psd_searchbg:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                break;
        }

    }

    /**
     * Posts the user id to the empty-trash endpoint. A server code of 200 clears the adapter, and
     * any other code is looked up in ErrorMessages and shown as a toast.
     */
    private void flushTrash() {
        activity.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://passwords.example/mobile/v1/passwords/flush-trash-can",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o, String s) {
                        handleResponse(o, s);
                    }

                    public void handleResponse(JSONObject response, String mydecodekey) {
                        activity.hideLoading();
                        // The reply's err field is the server status, and the HTTP call itself
                        // succeeded if this listener runs.
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            adapter.clearData();
                        } else {
                            // The map is keyed by the code as a string, so 404 is looked up as
                            // "404".
                            activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                        activity.hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                activity.hideLoading();
            }
        }, params);
        RequestManager.getInstance(activity).getRequestQueue().add(requestForPassword);
    }

    /**
     * Rebuilds the title bar from currentLibrary, then loads that library's passwords from the
     * local store after a 200 ms delay on progressHandler.
     */
    private void loadPasswords() {
        long delayTime = 200;
        setTitleLeft(icons[DeviceUtil.iconToPosition(currentLibrary.getIconccPosition())], 0);
        setTitleCenter(currentLibrary.getVault_name());
        // Sort type and both right buttons are reset first, so each case below only has to turn on
        // what its library needs.
        sortType = 0;
        setTitleRightSecond(0, 0);
        setTitleRight(0, 0);
        noDataTitleView.setVisibility(View.GONE);
        // Switching on a String throws NullPointerException when getIs_public() returns null, so
        // every library must carry a value here.
        switch (currentLibrary.getIs_public()) {
            case "-3":
                setTitleRight(R.mipmap.title_add, 0);
                break;
            case "2":
                setTitleRight(R.mipmap.title_add, 0);
                noDataTitleView.setVisibility(View.VISIBLE);
                // The people button appears only for the library's creator.
                if (BaseApplication.getCurrentUserId().equals(currentLibrary.getCreator_id())) {
                    setTitleRightSecond(R.mipmap.title_people, 0);
                } else {
                    setTitleRightSecond(0, 0);
                }
                break;
            case "1":
                setTitleRight(R.mipmap.title_add, 0);
                noDataTitleView.setVisibility(View.VISIBLE);
                break;
            case "-1":
                // Libraries with is_public "-1" get list type 1 and no add button.
                sortType = 1;
                break;
            case "0":
                break;
            case "-2":

                break;
        }

        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ListPsdBean> listPsdBeen = passwordBiz.listPasswords(currentLibrary.getVault_id());
                // Calls size() on the result, so listPasswords() must return a list, even an empty
                // one, for any vault_id.
                if (listPsdBeen.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataBg.setImageResource(currentLibrary.getNoneImg());
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                updateList(listPsdBeen, sortType);
            }
        }, delayTime);


    }

    /**
     * Shows the library's empty-state image. For "shareto", or for an is_public "0" library the
     * current user created, it also blanks vault_id, so later checks against that id no longer
     * match.
     */
    private void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataBg.setImageResource(currentLibrary.getNoneImg());
        if ("shareto".equals(currentLibrary.getVault_id())) {
            currentLibrary.setVault_id("");
        } else
            if (BaseApplication.getCurrentUserId().equals(currentLibrary.getCreator_id()) && "0".equals(currentLibrary.getIs_public())) {
            currentLibrary.setVault_id("");
        }
        // The title hint is shown only when the right title button is visible and is_public is not
        // "-1", and it is hidden when that button is hidden.
        if (isTitleRightShown()) {
            if (!"-1".equals(currentLibrary.getIs_public())) {
                noDataTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            noDataTitleView.setVisibility(View.GONE);
        }
    }


    /**
     * The detail fragment is created once and reused for every later tap, with only its data
     * replaced.
     */
    @Override
    public void onItemClick(List<ListPsdBean> psdlist, int position) {
        activity.hideKeyboard(getActivity());
        if (swipeMenu == null) {
            swipeMenu = new PasswordDetailFragment();
            swipeMenu.setCreateFragment(this);
        }
        // Accepts only positions inside the list passed in, i.e. position < size.
        if (position <= psdlist.size() - 1) {
            final ListPsdBean psdBean = psdlist.get(position);
            Logger.error(psdBean.getVault_id() + "," + psdBean.getPwd_id());
            if (psdBean != null) {
                // The detail fragment gets the data before the pager is told the position and
                // given the fragment to show.
                swipeMenu.setPasswordData(position, psdBean);
                getScrollViewPager().setPosition(position);
                getScrollViewPager().setDetailFragment(swipeMenu);
            }
        }
    }

    /**
     * Rows whose is_reference is "1" go to the reference endpoint, and all others go to the
     * password endpoint.
     */
    @Override
    public void onDelete(final List<ListPsdBean> psdlist, int position) {
        if (position <= psdlist.size() - 1) {
            final String password_id = psdlist.get(position).getPwd_id();
            final String lib_id = psdlist.get(position).getVault_id();
            if ("1".equals(psdlist.get(position).getIs_reference())) {
                deleteReference(password_id, lib_id, position);
            } else {
                deletePassword(password_id, lib_id, position);
            }
        }
    }

    /**
     * Shows loading here. collectPassword() hides it in both its reply and its error callback. A
     * collected row ("1") is sent "0", and any other state is sent "1".
     */
    @Override
    public void onCollect(final List<ListPsdBean> psdlist, final int position) {
        activity.showLoading();
        ListPsdBean psdBean = psdlist.get(position);
        if ("1".equals(psdBean.getIs_collect())) {
            collectPassword(psdBean, position, "0");
        } else {
            collectPassword(psdBean, position, "1");
        }
    }

    @Override
    public void onShare(List<ListPsdBean> psdlist, int position) {
        Intent i = new Intent();
        final ListPsdBean psdBean = psdlist.get(position);
        // A password with no members opens the add-member screen, and otherwise the member
        // manager. The extras carry the row position for the result.
        if (memberDao.countPasswordMembers(psdBean.getPwd_id()) == 0) {
            i.setClass(getActivity(), MemberAddActivity.class);
        } else {
            i.setClass(getActivity(), MemberMangerActivity.class);
        }
        i.putExtra("psd_id", psdBean.getPwd_id());
        i.putExtra("lib_id", psdBean.getVault_id());
        i.putExtra("from", "main");
        i.putExtra("position", position);
        startActivityForResult(i, 1);
    }

    @Override
    public void onCopy(List<ListPsdBean> psdlist, int position) {
        // Only a non-empty password is copied, and each case gets its own toast.
        if (StringUtils.isNotEmpty(psdlist.get(position).getPwd_password())) {
            clipboard.setText(psdlist.get(position).getPwd_password());
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.copy_success),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.copy_faild),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRecycleDelete(final List<ListPsdBean> psdlist, final int position) {
        DialogHelper.showTwoButtonDialog(getActivity(),
                getActivity().getResources().getString(R.string.dialog_cancle),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.deldialog_deltitle),
                getResources().getString(R.string.deldialog_delcontext),
                true,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Runs only after the user confirms. psdlist and position are the values
                        // captured when the dialog opened.
                        flushPassword(psdlist.get(position), position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    @Override
    public void onRecycleBack(final List<ListPsdBean> psdlist, final int position) {
        restorePassword(psdlist.get(position), position);
    }

    /**
     * Posts the row's ids to the restore endpoint. Rows with is_reference "0" use the password
     * endpoint, and any other value, null included, uses the reference endpoint.
     */
    private void restorePassword(final ListPsdBean psdBean, final int position) {
        activity.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("vault_id", psdBean.getVault_id());
        params.put("pwd_id", psdBean.getPwd_id());
        String url;
        if ("0".equals(psdBean.getIs_reference())) {
            url = "https://passwords.example/mobile/v1/password/restore";
        } else {
            url = "https://passwords.example/mobile/v1/reference/restore";
        }
        PasswordPostRequest requestForPassword = new PasswordPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o, String s) {
                        handleResponse(o, s);
                    }

                    public void handleResponse(JSONObject response, String mydecodekey) {
                        activity.hideLoading();
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                // The result is Base64 AES data decrypted with the key handed to
                                // the listener. Any failure in decrypting, parsing or updating
                                // lands in the catch and shows a decrypt-error toast.
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                ListPsdBean psdBeans = JsonParser.fromJson(result, ListPsdBean.class);
                                // Writes the server's is_delete value into the local record for
                                // that password and vault.
                                passwordBiz.updateDelete("" + psdBeans.getIs_delete(), psdBeans.getPwd_id(), psdBeans.getVault_id());
                                adapter.moveToRecycleBin(position);
                                // Removes the row by bean equality, whereas the adapter removes it
                                // by position.
                                passwordList.remove(psdBean);
                            } catch (Exception e) {
                                activity.showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                activity.hideLoading();
            }
        }, params);
        RequestManager.getInstance(activity).getRequestQueue().add(requestForPassword);
    }

    /**
     * On server code 200, removes the local record through deletePasswordByReference() with the
     * password id and its is_reference value, then drops the row. This reply is used without
     * decryption, unlike restore and delete.
     */
    private void flushPassword(final ListPsdBean psdBean, final int position) {
        activity.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("vault_id", psdBean.getVault_id());
        params.put("pwd_id", psdBean.getPwd_id());
        String url;
        if ("0".equals(psdBean.getIs_reference())) {
            url = "https://passwords.example/mobile/v1/password/flush";
        } else {
            url = "https://passwords.example/mobile/v1/reference/flush";
        }
        PasswordPostRequest requestForPassword = new PasswordPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o, String s) {
                        handleResponse(o, s);
                    }

                    public void handleResponse(JSONObject response, String mydecodekey) {
                        activity.hideLoading();
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            passwordBiz.deletePasswordByReference(psdBean.getPwd_id(), psdBean.getIs_reference());
                            adapter.moveToRecycleBin(position);
                            passwordList.remove(psdBean);
                        } else {
                            activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(activity).getRequestQueue().add(requestForPassword);
    }

    /**
     * Loading is not shown here, because onCollect() already shows it. Both callbacks hide it.
     */
    private void collectPassword(ListPsdBean bean, final int position, final String is_collect) {
        final String ps_id = bean.getPwd_id();
        final String lib_id = bean.getVault_id();
        final ListPsdBean psdBean = bean;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("vault_id", lib_id);
        params.put("pwd_id", ps_id);
        params.put("is_collect", is_collect);
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://passwords.example/mobile/v1/password/collect",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o, String s) {
                        handleResponse(o, s);
                    }

                    public void handleResponse(JSONObject response, String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            // The local store and the bean object are both updated. The row is
                            // redrawn here only when it leaves the list.
                            passwordBiz.updateCollect(ps_id, lib_id, is_collect);
                            psdBean.setIs_collect(is_collect);
                            // Un-collecting while the "collect" library is shown removes the row,
                            // since it no longer belongs in that view.
                            if ("collect".equals(currentLibrary.getVault_id()) && "0".equals(is_collect)) {
                                adapter.moveToRecycleBin(position);
                            }
                        } else {
                            activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                        activity.hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                activity.hideLoading();
            }
        }, params);
        RequestManager.getInstance(activity).getRequestQueue().add(requestForPassword);

    }

    /**
     * Posts the row's ids to the delete endpoint. On success it also clears the password's members
     * in the local store, which deleteReference() does not do.
     */
    private void deletePassword(final String password_id, final String lib_id, final int position) {
        activity.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("vault_id", lib_id);
        params.put("pwd_id", password_id);
        PasswordPostRequest delpassword = new PasswordPostRequest("https://passwords.example/mobile/v1/password/delete",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o, String s) {
                        handleResponse(o, s);
                    }

                    public void handleResponse(JSONObject response, String mydecodekey) {
                        activity.hideLoading();
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                ListPsdBean psdBean = JsonParser.fromJson(result, ListPsdBean.class);
                                passwordBiz.updateDelete("" + psdBean.getIs_delete(), psdBean.getPwd_id(), psdBean.getVault_id());
                                memberDao.clearPasswordMembers(psdBean.getPwd_id());
                                adapter.moveToRecycleBin(position);
                                // Removes by id rather than by index, so it still works while
                                // the adapter shows search results.
                                removeFromPasswordList(password_id, lib_id);
                                activity.showToastRes(R.string.delete_success);
                            } catch (Exception e) {
                                activity.showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(delpassword);
    }

    /**
     * Same flow as deletePassword() but against the reference endpoint, and without touching
     * member records.
     */
    private void deleteReference(final String password_id, final String lib_id, final int position) {
        activity.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("vault_id", lib_id);
        params.put("pwd_id", password_id);
        PasswordPostRequest delpassword = new PasswordPostRequest("https://passwords.example/mobile/v1/reference/delete",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o, String s) {
                        handleResponse(o, s);
                    }

                    public void handleResponse(JSONObject response, String mydecodekey) {
                        activity.hideLoading();
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                ListPsdBean psdBean = JsonParser.fromJson(result, ListPsdBean.class);
                                passwordBiz.updateDelete("" + psdBean.getIs_delete(), psdBean.getPwd_id(), psdBean.getVault_id());
                                adapter.moveToRecycleBin(position);
                                removeFromPasswordList(password_id, lib_id);
                                activity.showToastRes(R.string.delete_success);
                            } catch (Exception e) {
                                activity.showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(delpassword);
    }

    /**
     * Matches on both password id and vault id. TextUtils.equals treats two nulls as equal. Only
     * the first match is removed, and the break stops the loop right after the list shifts.
     */
    private void removeFromPasswordList(String pwdId, String vaultId) {
        for (int i = 0; i < passwordList.size(); i++) {
            ListPsdBean item = passwordList.get(i);
            if (item != null && TextUtils.equals(pwdId, item.getPwd_id())
                    && TextUtils.equals(vaultId, item.getVault_id())) {
                passwordList.remove(i);
                break;
            }
        }
    }

    /**
     * Blurs a snapshot of the list area into the background image, and empties the adapter and
     * hides the side bar, so nothing shows until a query is typed.
     */
    @Override
    public void onSearchStart() {
        new BlurTask(searchBg).execute(DeviceUtil.captureView(dataLayout));
        listView.setBackgroundColor(0);
        listView.setSearch(true);
        adapter.clear();
        sideBar.setVisibility(View.GONE);
    }

    /**
     * Restores the background and side bar and shows passwordList again with the current sort
     * type, dropping any search results.
     */
    @Override
    public void onSearchCancel() {
        searchBg.setImageBitmap(null);
        listView.setBackgroundColor(getResources().getColor(R.color.new_bgcolor));
        listView.setSearch(false);
        sideBar.setVisibility(View.VISIBLE);
        adapter.setData(passwordList, sortType);
    }

    /**
     * An empty query shows nothing while searching. A non-empty one shows the matches from
     * allPasswords.
     */
    @Override
    public void onQueryChanged(String text) {
        if (allPasswords == null)
            return;
        if (TextUtils.isEmpty(text)) {
            if (searchView.isSearching()) {
                if (adapter != null)
                    adapter.clear();
            }
            return;
        } else {
            List<ListPsdBean> listPsdBeen = searchPasswords(text);
            if (adapter != null)
                adapter.setData(listPsdBeen, sortType);
        }

    }

    /**
     * Case-insensitive substring match on the name, keeping allPasswords' sorted order. For
     * example, "mail" matches "Gmail". Null beans and null names are skipped. toLowerCase() uses
     * the default locale.
     */
    private List<ListPsdBean> searchPasswords(String name) {
        List<ListPsdBean> search = new ArrayList<ListPsdBean>();
        for (ListPsdBean psdBean : allPasswords) {
            if (psdBean == null)
                continue;
            if (psdBean.getPwd_name() == null)
                continue;
            if (psdBean.getPwd_name().toLowerCase().contains(name.toLowerCase()))
                search.add(psdBean);
        }
        return search;
    }

    /**
     * Reloads the current library once sync completes, and hides the progress panel if it is still
     * on screen. It returns early when the activity is gone or finishing.
     */
    @Override
    public void onFinish() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadPasswords();
        if (progressLayout.isShown()) {
            onError();
        }
    }

    /**
     * Shared path that ends the progress display, used on sync error, on completion and when the
     * bar reaches 100 %. After 100 ms it resets the bar to 4 dp, the bubble to 3 dp and the text
     * to "1%", and stops progressRunnable.
     */
    @Override
    public void onError() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.INVISIBLE);
                progressBar.getLayoutParams().width = DimenUtils.dp2px(getContext(), 4.0F);
                progressBar.requestLayout();
                progressNumLayout.setX(DimenUtils.dp2px(getContext(), 3.0F));
                progressNumText.setText("1%");
                progressHandler.removeCallbacks(progressRunnable);
                // The edit guide is shown here only when the guide is not yet done and the local
                // store holds at least one password.
                if (!AppPreferences.getInstance().isPsdEditGuid()) {
                    if (passwordBiz.hasAnyPassword()) {
                        ((MainActivity) getActivity()).showEditGuide();
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onProgress(int num) {
        // num is treated as zero-based, so item 0 already queues one full step. For example, with
        // a step of 25, num 3 queues 100.
        addProgress((num + 1) * progressStep);
    }

    @Override
    public void onProgressMax(int totalNum) {
        // Float division, so 3 items give 33.333…, and a total of 0 gives Infinity instead of
        // throwing.
        progressStep = 100 / (float) totalNum;
    }
}
