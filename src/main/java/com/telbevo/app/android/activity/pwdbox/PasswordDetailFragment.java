/*
 * Shows one saved password entry in full: icon, name, source vault or sharing creator, account,
 * password, URLs, notes, a link to its change history, and either the owner's share, copy and move
 * actions or the recycle-bin restore and delete actions. A caller stores the entry and its list
 * position with setPasswordData. refreshView then rebuilds every section from that bean and the
 * local DAOs; it runs from initView, whenever the page becomes visible, and on MAIN_UPDATE events.
 * Taps all arrive in onClick, which opens popup menus, starts other screens, or sends collect,
 * restore and flush requests. Successful replies update local storage and post EventBus events
 * carrying the list position. Row highlighting is shared by the popups through highlightedView and
 * one dismiss listener.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragment;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.bean.PasswordUrlBean;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.PasswordHistoryDao;
import com.telbevo.app.android.database.PasswordUrlDao;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.eventbus.Event_collect;
import com.telbevo.app.android.eventbus.Event_del;
import com.telbevo.app.android.eventbus.Event_update;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.PasswordHighlighter;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;
import com.telbevo.app.android.weight.LineLinearLayout;
import com.telbevo.app.android.weight.PasswordItem;
import com.telbevo.app.android.weight.popup.AddLibraryPopup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The detail page for a single password entry, driven by setPasswordData followed by refreshView.
 */
public class PasswordDetailFragment extends BaseFragment {


    private ScrollView scrollView;
    private ImageView iconView;
    private TextView nameView;
    private TextView urlView;
    private CheckBox collectCheckBox;
    private LineLinearLayout urlsLayout;
    //修改历史（点击跳转到原始密码）
    private LineLinearLayout beforeLayout;
    //用户名和密码的布局
    private LinearLayout namePwdLayout;
    private TextView accountView;
    private TextView passwordView;
    private LineLinearLayout notesLayout;
    private PasswordItem notesItem;
    //回收站布局
    private LineLinearLayout recycleLayout;
    private TextView recycleBackView;
    private TextView recycleDelView;
    //创建人的布局（分享，移动，复制）
    private LineLinearLayout createLayout;
    //分享或管理
    private TextView shareView;
    private TextView copyView;
    private TextView moveView;

    //名字、密码菜单
    private LinearLayout nameLayout;
    private LinearLayout pwdLayout;

    /**
     * The three popups are built on the first tap of their row and reused after that; pwdMenu's
     * expanded state also decides how updatePasswordText shows the password.
     */
    private AddLibraryPopup nameMenu;
    private AddLibraryPopup pwdMenu;
    private AddLibraryPopup urlMenu;

    /**
     * Index of the entry in the list that opened this page. It goes back out in every event and
     * screen extra so that list can update the right row.
     */
    private int position;

    //分享的数据库
    private MemberDao shareDao;

    private TelbevoDao userDao;
    private LibraryDao libraryDao;
    private TelbevoPasswordBiz passwordBiz;
    private PasswordHistoryDao referenceDao;
    private TelbevoUserDao contactDao;
    private PasswordUrlDao urlDao;

    /**
     * Resolved once in onCreateView from the stored username and used by toggleCollect; restore
     * and flush look the id up again instead of reading this field.
     */
    private String userId;

    /**
     * The entry being shown. It stays null until setPasswordData is called, and refreshView does
     * nothing while it is null.
     */
    private ListPsdBean psdBean;

    // 剪贴板管理工具类
    private ClipboardManager clipboard;


    private boolean initialized = false;

    /**
     * The row currently tinted as selected. clearHighlight whitens it but keeps the reference.
     */
    private View highlightedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root view gets no layout params from the container.
        View view = inflater.inflate(R.layout.activity_password_detail, null, false);

        // The DAOs are built here because refreshView, updateVaultInfo and the event handler all
        // use them and have no null checks of their own, apart from the MAIN_REFRESH branch.
        userDao = new TelbevoDao();
        libraryDao = new LibraryDao();
        passwordBiz = new TelbevoPasswordBiz();
        shareDao = new MemberDao();
        referenceDao = new PasswordHistoryDao();
        contactDao = new TelbevoUserDao();
        urlDao = new PasswordUrlDao();

        // Looks up the current user's id from a stored preference value; toggleCollect sends this
        // id to the server.
        userId = userDao.getUserIdByUsername(AppPreferences.getInstance().getData5());

        // Registration is undone in onDestroyView, so onEvent receives events only while this
        // fragment's view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // The title bar's right button is the edit action; refreshView clears it for entries in
        // the recycle bin.
        setTitleLeft(R.mipmap.back, R.string.back);
        setTitleCenter(0);
        setTitleRight(0, R.string.write);

        scrollView = (ScrollView) view.findViewById(R.id.activity_password_detail_scrollview);

        iconView = (ImageView) view.findViewById(R.id.passwordbox_icon);
        nameView = (TextView) view.findViewById(R.id.passwordbox_name);
        urlView = (TextView) view.findViewById(R.id.passwordbox_url);
        collectCheckBox = (CheckBox) view.findViewById(R.id.passwordbox_collect);
        // A CheckBox flips its checked state before its click listener runs, so toggleCollect
        // reads the state the user just chose.
        collectCheckBox.setOnClickListener(this);

        urlsLayout = (LineLinearLayout) view.findViewById(R.id.activity_password_detial_urls);
        beforeLayout = (LineLinearLayout) view.findViewById(R.id.activity_password_detial_before);
        beforeLayout.setOnClickListener(this);
        namePwdLayout = (LinearLayout) view.findViewById(R.id.password_detail_namepwd_layout);
        accountView = (TextView) view.findViewById(R.id.activity_password_detial_name);
        passwordView = (TextView) view.findViewById(R.id.activity_password_detial_pwd);
        notesLayout = (LineLinearLayout) view.findViewById(R.id.activity_password_detial_notelayout);
        notesItem = (PasswordItem) view.findViewById(R.id.activity_password_detial_note);
        pwdLayout = (LinearLayout) view.findViewById(R.id.activity_password_detial_pwdlayout);
        pwdLayout.setOnClickListener(this);
        nameLayout = (LinearLayout) view.findViewById(R.id.activity_password_detial_namelayout);
        nameLayout.setOnClickListener(this);

        recycleLayout = (LineLinearLayout) view.findViewById(R.id.password_detail_recycle_layout);
        recycleBackView = (TextView) view.findViewById(R.id.password_detail_recycle_back);
        recycleDelView = (TextView) view.findViewById(R.id.password_detail_recycle_del);
        recycleBackView.setOnClickListener(this);
        recycleDelView.setOnClickListener(this);

        createLayout = (LineLinearLayout) view.findViewById(R.id.activity_password_detial_create_layout);
        shareView = (TextView) view.findViewById(R.id.activity_password_detial_share);
        shareView.setOnClickListener(this);
        copyView = (TextView) view.findViewById(R.id.activity_password_detial_copy);
        copyView.setOnClickListener(this);
        moveView = (TextView) view.findViewById(R.id.activity_password_detial_move);
        moveView.setOnClickListener(this);

        // Fills the page right away if setPasswordData was called before the view was built;
        // otherwise it returns without changes.
        refreshView();
    }

    /**
     * 给界面设置显示信息
     */
    public void setPasswordData(int position, ListPsdBean psdBean){
        // Only stores the data and draws nothing; the caller must call refreshView or wait for
        // onVisible.
        this.position = position;
        this.psdBean = psdBean;
    }


    /**
     * Receives events through the greenrobot EventBus, which calls onEvent on the thread that
     * posted. Only MAIN_UPDATE and MAIN_REFRESH are handled, and every other event type is
     * ignored.
     */
    public void onEvent(BaseEvent event) {
        switch (event.type) {
            case MAIN_UPDATE:
                // MAIN_UPDATE carries the edited entry and its position; both replace the current
                // data before the page is redrawn.
                Event_update event_update = (Event_update) event;
                setPasswordData(event_update.getPosition(), event_update.getBean());
                refreshView();
                break;
            case MAIN_REFRESH:
                Logger.error("MAIN_REFRESH");
                // MAIN_REFRESH redraws only the owner actions, reloading the vault because its
                // creator or members may have changed. The bean check matters because
                // updateVaultInfo reads psdBean without checking it.
                if (libraryDao != null && psdBean != null) {
                    LibraryBeanItem libraryBeanItem = libraryDao.getLibrary(psdBean.getVault_id());
                    updateVaultInfo(libraryBeanItem);
                }
                break;
        }
    }

    /**
     * Resets every section to a default before filling it. Because the fragment is reused for
     * different entries, a value left empty by the new entry would otherwise still show the
     * previous entry's text.
     */
    private void refreshView(){
        if (psdBean != null) {
            nameView.setText("");
            collectCheckBox.setChecked(false);
            urlsLayout.removeAllViews();
            accountView.setText("");
            // passwordView is passed so the TextView check in updatePasswordText passes. Once
            // pwdMenu exists, the password is shown masked or in the clear as the menu's state says.
            updatePasswordText(passwordView);
            notesItem.setNormalText("");
            pwdLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            createLayout.setVisibility(View.VISIBLE);


            // Only the string "1" counts as a favorite; null or any other value leaves the box
            // unchecked.
            if ("1".equals(psdBean.getIs_collect())) {
                collectCheckBox.setChecked(true);
            } else {
                collectCheckBox.setChecked(false);
            }

            // Loads the logo cropped with 5-unit rounded corners, showing a loading image first
            // and an error image if the load fails.
            Glide.with(getActivity()).load(psdBean.getLogo_url()).centerCrop()
                    .placeholder(R.mipmap.image_loading).error(R.mipmap.image_error).crossFade()
                    .transform(new RoundedCornerTransform(getActivity(), 5)).into(iconView);

            nameView.setText(psdBean.getPwd_name());

            // This may be null when the vault is not stored locally. The same value is used for
            // the source line, for updateVaultInfo and for the final owner-action check.
            LibraryBeanItem libraryBeanItem = libraryDao.getLibrary(psdBean.getVault_id());
            // A referenced entry, meaning one shared into this account, shows its creator's
            // nickname. If the creator is not a local contact yet, fetchCreatorInfo fills urlView
            // later, when the server answers.
            if ("1".equals(psdBean.getIs_reference())) {
                String creatorId = psdBean.getCreator_id();
                //保证他必然是个联系人
                if (contactDao.existsByUserId(creatorId)) {
                    urlView.setText(getResources().getString(R.string.pwdsource) + " " + contactDao.queryContactByUserId(creatorId).getNickname());
                } else {
                    fetchCreatorInfo(creatorId);
                }
            } else {
                if (libraryBeanItem != null) {
                    urlView.setText(libraryBeanItem.getVault_name());
                }
            }


            // An entry with neither account nor password hides the whole block; otherwise each row
            // is hidden on its own. Example: account "bob" with an empty password keeps the
            // account row and hides the password row.
            if (TextUtils.isEmpty(psdBean.getPwd_account()) && TextUtils.isEmpty(psdBean.getPwd_password())) {
                namePwdLayout.setVisibility(View.GONE);
            } else {
                namePwdLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(psdBean.getPwd_account())) {
                    nameLayout.setVisibility(View.GONE);
                } else {
                    nameLayout.setVisibility(View.VISIBLE);
                    accountView.setText(psdBean.getPwd_account());
                }
                String pwds = psdBean.getPwd_password();
                if (TextUtils.isEmpty(pwds)) {
                    pwdLayout.setVisibility(View.GONE);
                } else {
                    pwdLayout.setVisibility(View.VISIBLE);
                }
            }


            // URLs come from local storage keyed by pwd_id, not from the bean.
            List<PasswordUrlBean> urlsList = urlDao.queryUrls(psdBean.getPwd_id());
            if (urlsList != null && urlsList.size() > 0) {
                //可能是空的字符串，默认为0
                urlsLayout.setVisibility(View.VISIBLE);
                // Blank URLs are skipped and counted. With 3 URLs of which 2 are empty, one row is
                // added and the section stays visible. With 2 URLs that are both empty, nullCount
                // reaches 2, equals the size, and the section is hidden.
                int nullCount = 0;
                for (int i = 0, j = urlsList.size(); i < j; i++) {
                    PasswordUrlBean url = urlsList.get(i);
                    if (StringUtils.isEmpty(url.getUrl())) {
                        nullCount++;
                        continue;
                    }
                    urlsLayout.addItem(createUrlItem(url.getUrl()));
                }

                if (nullCount == urlsList.size()) {
                    urlsLayout.setVisibility(View.GONE);
                }
            } else {
                urlsLayout.setVisibility(View.GONE);
            }

            // This can override the createLayout visibility set at the start of this method.
            updateVaultInfo(libraryBeanItem);
            updateBeforeVisibility();


            if (TextUtils.isEmpty(psdBean.getPwd_notes())) {
                notesLayout.setVisibility(View.GONE);
            } else {
                notesLayout.setVisibility(View.VISIBLE);
                notesItem.setNormalText(psdBean.getPwd_notes());
            }

            // An entry in the recycle bin ("1") shows only restore and delete. Editing, favoriting
            // and the owner actions are hidden for it.
            if ("1".equals(psdBean.getIs_delete())) {
                recycleLayout.setVisibility(View.VISIBLE);
                createLayout.setVisibility(View.GONE);
                collectCheckBox.setVisibility(View.GONE);
                setTitleRight(0, 0);
            } else {
                setTitleRight(0, R.string.write);
                collectCheckBox.setVisibility(View.VISIBLE);
                recycleLayout.setVisibility(View.GONE);
                // For live entries this runs after updateVaultInfo, so a missing vault or a vault
                // with no creator id always ends with the owner actions hidden.
                if (libraryBeanItem == null || libraryBeanItem.getCreator_id() == null) {
                    createLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Owner actions appear only when the current user created the vault and the entry is not a
     * reference. If the entry already has members, the share button becomes member management and
     * copy and move are hidden; with no members, share, copy and move all show. A null vault
     * leaves visibility as it was.
     */
    private void updateVaultInfo(LibraryBeanItem libraryBeanItem){
        if (libraryBeanItem != null) {
            // Calling equals on the current user id means a vault with a null creator id simply
            // fails the test.
            if (BaseApplication.getCurrentUserId().equals(libraryBeanItem.getCreator_id())) {
                if ("1".equals(psdBean.getIs_reference())) {
                    createLayout.setVisibility(View.GONE);
                } else {
                    createLayout.setVisibility(View.VISIBLE);
                    if (shareDao.countPasswordMembers(psdBean.getPwd_id()) > 0) {
                        shareView.setText(R.string.membermanage);
                        DeviceUtil.setDrawableLeft(shareView, R.mipmap.passdetail_manager);
                        copyView.setVisibility(View.GONE);
                        moveView.setVisibility(View.GONE);
                    }else {
                        DeviceUtil.setDrawableLeft(shareView, R.mipmap.passdetail_share);
                        shareView.setText(R.string.password_share);
                        copyView.setVisibility(View.VISIBLE);
                        moveView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                createLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The history row appears only when at least one earlier version is stored locally for this
     * entry.
     */
    private void updateBeforeVisibility(){
        if (psdBean != null && referenceDao != null) {
            if (referenceDao.countHistory(psdBean.getPwd_id()) <= 0) {
                beforeLayout.setVisibility(View.GONE);
            } else {
                beforeLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView so that a destroyed view gets no more events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 通过用户id去获取好友信息（如果手机里面通讯录没有的，从服务器拉取）
     */
    private void fetchCreatorInfo(String userId){
        // The server takes a JSON array of user ids; here it always holds a single id.
        Map<String, String> params = new HashMap<>();
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        params.put("userid_list", JsonParser.toJson(userIds));
        // A reply with err 200 carries a Base64 AES payload, which is decrypted with the key the
        // request hands to the listener. Any other err code is shown as the message mapped to that
        // code as a string.
        PasswordPostRequest request = new PasswordPostRequest("https://api.example/mobile/v1/user/multi-get", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if (resultBean.getErr() == 200) {
                    try {
                        String encryptData = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                        List<ContactsBean> data = JsonParser.fromJsonArray(encryptData, ContactsBean[].class);
                        for (ContactsBean contact:data) {
                            // Saving the contact locally lets the next refreshView find it through
                            // existsByUserId without calling the server again.
                            contactDao.insertUser(contact.getUser_id(), contact.getUsername(), contact.getNickname(), contact.getLogo_id(), contact.getLogo_url());
                            // The text is set once per returned contact, so if several came back
                            // the last one would win; only one id is requested.
                            urlView.setText(getResources().getString(R.string.source) + " " + contact.getNickname());
                        }

                    } catch (Exception e) {
                        PasswordDetailFragment.this.activity.showToastRes(R.string.decrypt_error);
                    }
                } else {
                    PasswordDetailFragment.this.activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
        RequestManager.getInstance(getContext()).getRequestQueue().add(request);
    }


    /**
     * Sends the favorite state the checkbox already shows. On success the change is written to
     * local storage and to the bean and broadcast; on any failure the checkbox is set back from
     * the bean. The loading indicator shown here is hidden in both callbacks.
     */
    private void toggleCollect(){
        activity.showLoading();
        // Declared final so the anonymous listener below can read it.
        final String is_collect;
        if (collectCheckBox.isChecked()) {
            is_collect = "1";
        }else {
            is_collect = "0";
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("vault_id", psdBean.getVault_id());
        params.put("pwd_id", psdBean.getPwd_id());
        params.put("is_collect", is_collect);
        PasswordPostRequest postRequest = new PasswordPostRequest("https://api.example/mobile/v1/password/collect", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if(resultBean.getErr() == 200){
                    // Local storage is updated before the bean, and the bean before the event, so
                    // anything that reads the event sees the new value in both places.
                    passwordBiz.updateCollect(psdBean.getPwd_id(), psdBean.getVault_id(), is_collect);
                    psdBean.setIs_collect(is_collect);
                    EventBus.getDefault().post(new Event_collect().setPosition(position).setPsdBean(psdBean));
                }else {
                    // The bean still holds the old value here, so this puts the checkbox back to
                    // what it was before the tap.
                    collectCheckBox.setChecked("1".equals(psdBean.getIs_collect()));
                    activity.showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                }
                activity.hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                collectCheckBox.setChecked("1".equals(psdBean.getIs_collect()));
                ErrorToaster.showError(error);
                activity.hideLoading();
            }
        }, params);
        RequestManager.getInstance(activity).getRequestQueue().add(postRequest);

    }


    /**
     * Shared by all three popups so the tinted row is reset however a menu closes.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            clearHighlight();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Any earlier highlight is cleared first, so at most one row stays tinted.
        clearHighlight();
        // URL rows from createUrlItem carry no id, which is how they are told apart here. The menu
        // keeps that row's text through setData so a later copy tap can read it.
        if (v instanceof PasswordItem && v.getId() == -1) {
            PasswordItem item = (PasswordItem) v;
            highlightView(v);

            if (urlMenu == null) {
                View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.itemurl, null);
                urlMenu = new AddLibraryPopup(menuView);
                urlMenu.setClickListener(this);
                urlMenu.setOnDismissListener(dismissListener);
            }

            urlMenu.setData(item.getInput_name());
            urlMenu.showAboveAnchor(v, Gravity.TOP);

        } else {
            // The popup menus use this fragment as their click listener, so their item ids arrive
            // here as well.
            switch (v.getId()) {
                //标题栏返回
                case R.id.activity_title_left:
                    // Scrolls to the top before going back, so the next entry shown in this page
                    // starts at its top.
                    scrollToTop();
                    getScrollViewPager().goBack();
                    break;
                case R.id.activity_title_right:
                    Bundle detailChange = new Bundle();
                    detailChange.putString("pwd_id", psdBean.getPwd_id());
                    detailChange.putInt("position", position);
                    // Opens the edit screen with request code 1, passing the entry id and the list
                    // position.
                    activity.startPageWithBundleForCode(Password_Detail_Change_Activity.class, detailChange, 1);
                    break;
                case R.id.activity_password_detial_namelayout:
                    highlightView(v);
                    if (nameMenu == null) {
                        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.twoitempop, null);
                        nameMenu = new AddLibraryPopup(menuView);
                        nameMenu.setClickListener(this);
                        nameMenu.setOnDismissListener(dismissListener);
                    }
                    nameMenu.showAboveAnchor(v, Gravity.TOP);
                    break;
                case R.id.activity_password_detial_pwdlayout:
                    highlightView(v);
                    if (pwdMenu == null) {
                        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.itempop, null);
                        pwdMenu = new AddLibraryPopup(menuView);
                        pwdMenu.setClickListener(this);
                        pwdMenu.setOnDismissListener(dismissListener);
                    }
                    pwdMenu.showAboveAnchor(v, Gravity.TOP);
                    break;
                // This is the show item of the password menu; the method's v argument must be a
                // TextView for anything to change.
                case R.id.pop_show:
                    if (psdBean != null) {
                        updatePasswordText(v);
                    }
                    break;
                // Shows the whole password in a dialog, whatever the masking state is.
                case R.id.pop_bigshow:
                    if (psdBean != null) {
                        DialogHelper.showToastDialog(getActivity(), psdBean.getPwd_password());
                    }
                    break;
                case R.id.pop_copy:
                    if (psdBean != null) {
                        copyToClipboard(psdBean.getPwd_password());
                    }
                    break;
                case R.id.twopop_copy:
                    if (psdBean != null) {
                        copyToClipboard(psdBean.getPwd_account());
                    }
                    break;
                case R.id.pop_url_copy:
                    if (urlMenu != null) {
                        //url 是item.getinputname
                        copyToClipboard(urlMenu.getData());
                    }
                    break;
                case R.id.twopop_bigshow:
                    if (psdBean != null) {
                        DialogHelper.showToastDialog(getActivity(), psdBean.getPwd_account());
                    }
                    break;
                // Restore and delete show the loading indicator here, and their callbacks hide it.
                case R.id.password_detail_recycle_back:
                    activity.showLoading();
                    //移除回收站，则为还原
                    restorePassword();
                    break;
                case R.id.password_detail_recycle_del:
                    activity.showLoading();
                    //彻底删除
                    flushPassword();
                    break;
                case R.id.activity_password_detial_copy:
                    // Copying needs only the entry id; no position is passed and no result is
                    // awaited.
                    Bundle detailCopy = new Bundle();
                    detailCopy.putString("pwd_id", psdBean.getPwd_id());
                    activity.startPageWithBundle(Password_Copy_Activity.class, detailCopy);

                    break;
                case R.id.activity_password_detial_share:
                    // With no members yet, the share button opens the add-member screen; otherwise
                    // it opens member management. Both use request code 1 and pass the entry id,
                    // position, vault id and "detail" as the origin.
                    if (shareDao.countPasswordMembers(psdBean.getPwd_id()) == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), MemberAddActivity.class);
                        intent.putExtra("psd_id", psdBean.getPwd_id());
                        intent.putExtra("psd_id", psdBean.getPwd_id());
                        intent.putExtra("position", position);
                        intent.putExtra("lib_id", psdBean.getVault_id());
                        intent.putExtra("from", "detail");
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), MemberMangerActivity.class);
                        intent.putExtra("psd_id", psdBean.getPwd_id());
                        intent.putExtra("position", position);
                        intent.putExtra("lib_id", psdBean.getVault_id());
                        intent.putExtra("from", "detail");
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.passwordbox_collect:
                    toggleCollect();
                    break;
                // Opens the history screen, which the row only offers when updateBeforeVisibility
                // found stored history.
                case R.id.activity_password_detial_before:
                    Bundle bundle = new Bundle();
                    bundle.putString("pwd_id", psdBean.getPwd_id());
                    activity.startPageWithBundle(Original_Pwd_Activity.class, bundle);
                    break;
                case R.id.activity_password_detial_move:
                    Bundle moveBundle = new Bundle();
                    moveBundle.putString("pwd_id", psdBean.getPwd_id());
                    moveBundle.putInt("position", position);
                    // The entry id and position travel in a bundle, and the move screen is started
                    // with request code 1.
                    Intent intent = new Intent(getContext(), Password_Move_Activity.class);
                    intent.putExtras(moveBundle);
                    startActivityForResult(intent, 1);
                    break;
            }
        }

    }

    // 复制到剪切板
    private void copyToClipboard(String pass) {
        if (TextUtils.isEmpty(pass)){
            Toast.makeText(getContext(), getResources().getString(R.string.copy_faild),
                    Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getContext(), getResources().getString(R.string.copy_success),
                Toast.LENGTH_LONG).show();
        if (clipboard == null) {
            clipboard = (ClipboardManager) getActivity().
                    getSystemService(Context.CLIPBOARD_SERVICE);
        }
        clipboard.setText(pass);
    }


    /**
     * 还原密码
     */
    private void restorePassword(){
        // The user id is looked up again from preferences rather than taken from the userId field.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userDao.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        params.put("vault_id", psdBean.getVault_id());
        params.put("pwd_id", psdBean.getPwd_id());
        String url;
        // Only "0" selects the endpoint for the user's own password; any other value, including
        // null, selects the endpoint for references.
        if ("0".equals(psdBean.getIs_reference())) {
            url = "https://api.example/mobile/v1/password/restore";
        } else {
            url = "https://api.example/mobile/v1/reference/restore";
        }

        // On err 200 the payload is decrypted into a bean, and the server's delete flag is written
        // to local storage before Event_del is posted with this list position. A decrypt or parse
        // failure only shows a toast and leaves local data as it was.
        PasswordPostRequest postRequest = new PasswordPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                ListPsdBean data ;
                if(resultBean.getErr() == 200){
                    try {
                        String encryptData = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                        data = JsonParser.fromJson(encryptData, ListPsdBean.class);
                        // Prefixing "" turns the delete flag into a string whatever type the
                        // getter returns.
                        passwordBiz.updateDelete("" + data.getIs_delete(), data.getPwd_id(), data.getVault_id());

                        EventBus.getDefault().post(new Event_del().setPosition(position));
                    } catch (Exception e) {
                        PasswordDetailFragment.this.activity.showToastRes(R.string.decrypt_error);
                    }
                }else {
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
        RequestManager.getInstance(activity).getRequestQueue().add(postRequest);
    }


    /**
     * 彻底删除
     */
    private void flushPassword(){
        // Uses the same endpoint rule as restorePassword: "0" means the user's own password, and
        // anything else means a reference.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userDao.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        params.put("vault_id", psdBean.getVault_id());
        params.put("pwd_id", psdBean.getPwd_id());
        String url;
        if ("0".equals(psdBean.getIs_reference())) {
            url = "https://api.example/mobile/v1/password/flush";
        } else {
            url = "https://api.example/mobile/v1/reference/flush";
        }
        // On success the local record is removed through a call that takes the reference flag, and
        // Event_del tells the list to drop the row at this position. This reply's payload is not
        // decrypted or read.
        PasswordPostRequest postRequest = new PasswordPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if(resultBean.getErr() == 200){
                    passwordBiz.deletePasswordByReference(psdBean.getPwd_id(), psdBean.getIs_reference());
                    EventBus.getDefault().post(new Event_del().setPosition(position));
                }else {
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
        RequestManager.getInstance(activity).getRequestQueue().add(postRequest);
    }

    /**
     * Called from refreshView with passwordView and from the show menu item with the tapped view.
     * The argument is only checked to be a TextView; the text that changes is always
     * passwordView's.
     */
    private void updatePasswordText(View v) {
        if (pwdMenu != null && v instanceof TextView) {
            // The menu's state (flipped by its show entry before this runs): true shows the
            // placeholder text at 9sp, false shows the real password highlighted at 16sp. Before
            // the password menu has been opened once, this does nothing and the text from the
            // layout stays.
            if (pwdMenu.isExpanded()) {
                passwordView.setText(R.string.passwordtype);
                passwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            } else {
                //密码显示前，先高亮设置
                passwordView.setText(PasswordHighlighter.highlightBlack(getActivity(), psdBean.getPwd_password()));
                passwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
    }


    /**
     * Builds a read-only row labelled as a URL. This method assigns no id, which is what lets
     * onClick route taps on these rows to the URL menu.
     */
    private  PasswordItem createUrlItem(String url){
        PasswordItem passwordItem = new PasswordItem(getActivity(), false);
        passwordItem.setCan_write(false);
        passwordItem.setNormalText(url);
        passwordItem.setOnClickListener(this);
        passwordItem.setItem_name(getString(R.string.password_url));
        // Runs after the setters so the row's child views are rebuilt with the values just set.
        passwordItem.rebuildViews();

        return passwordItem;
    }


    @Override
    protected void onFirstVisible() {
        Logger.error("firstvisible");
    }

    @Override
    protected void onVisible() {
        // Redraws on every return to this page, so changes saved on other screens appear without
        // waiting for an event.
        refreshView();
    }

    @Override
    protected void onInvisible() {
        // Menus are collapsed and dismissed when the page is hidden, so none stays open over
        // another page.
        if (nameMenu != null) {
            nameMenu.collapse();
            if (nameMenu.isShowing()) {
                nameMenu.dismiss();
            }
        }

        if (pwdMenu != null) {
            pwdMenu.collapse();
            if (pwdMenu.isShowing()) {
                pwdMenu.dismiss();
            }

            // The highlight is cleared here only when the password menu has been created.
            clearHighlight();
        }
    }

    /**
     * Scrolls only when getView() returns non-null.
     */
    private void scrollToTop() {
        if (getView() != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Tints the row with the app's selection color and remembers it for clearHighlight; a null
     * view is ignored.
     */
    private void highlightView(View v) {
        if (v != null) {
            highlightedView = v;
            highlightedView.setBackgroundColor(getResources().getColor(R.color.new_bgcolor));
        }
    }

    /**
     * Resets the remembered row to plain white rather than to its original background. The
     * reference is kept, so repeated calls whiten the same view again.
     */
    private void clearHighlight() {
        if (highlightedView != null) {
            highlightedView.setBackgroundColor(Color.WHITE);
        }
    }
}
