/*
 * Shows and edits the member list of a shared vault or of one shared password, depending on
 * whether a "psd_id" extra is present; without it the "lib_id" vault is used. initViews fills a
 * header with the creator's details and creates the adapter, and onResume clears and refills it
 * through loadMembers. loadMembers reads member ids from MemberDao and resolves each one from the
 * local contacts table, or from the server through fetchUserInfo when it is not cached. memberList
 * keeps a snapshot of the full list, so search can filter it and cancel can restore it. Deleting a
 * member posts to the server, then updates the database, the adapter and the snapshot.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.MemberManagerAdapter;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.LibraryShareMembers;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_refresh;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.BlurTask;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.TelbevoSearchView;
import com.telbevo.app.android.weight.sectionrecycleview.TouchableRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemberMangerActivity extends BaseActivity implements MemberManagerAdapter.OnMemberActionListener, TelbevoSearchView.SearchChangeListener {
    private ImageView logoView;
    private TextView nicknameView;
    private TextView telView;
    private TextView contactsNameView;
    private TouchableRecyclerView listView;
    private MemberManagerAdapter adapter;
    private ImageView searchBg;
    private TelbevoSearchView searchView;

    private TelbevoUserDao contactsDao;
    private TelbevoDao userDao;
    private LibraryDao libraryDao;
    private TelbevoPasswordBiz passwordBiz;
    private MemberDao shareMemberDao;
    private LibraryBeanItem library;

    private String fromSource;
    private String psdId;
    private String libId;
    private String currentUserId;
    /**
     * The full, unfiltered member set, used by searchMembers and restored on search cancel; while
     * a search runs, the adapter may hold only a filtered subset.
     */
    private List<ContactsBean> memberList;
    private List<ContactsBean> adapterMembers;

    private LinearLayout headLayout;
    private TextView headerView;
    private LinearLayout dataLayout;
    private LinearLayout managerLayout;

    /**
     * Position received from the caller and sent back in the refresh event on back; it is -1 when
     * the extra is absent.
     */
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_manger;
    }

    @Override
    protected void initData() {
        // Pan mode shifts the window instead of resizing it when the search keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contactsDao = new TelbevoUserDao();
        userDao = new TelbevoDao();
        passwordBiz = new TelbevoPasswordBiz();
        shareMemberDao = new MemberDao();
        libraryDao = new LibraryDao();

        fromSource = getIntent().getStringExtra("from");
        psdId = getIntent().getStringExtra("psd_id");
        libId = getIntent().getStringExtra("lib_id");
        position = getIntent().getIntExtra("position", -1);
        memberList = new ArrayList<>();
        adapterMembers = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.title_back, 0);
        setCenterTitle(R.string.member_list);
        setLeftTitleRes(R.mipmap.title_add, 0);

        logoView = (ImageView) findViewById(R.id.create_member_logo);
        nicknameView = (TextView) findViewById(R.id.create_nickname);
        telView = (TextView) findViewById(R.id.create_tel);
        contactsNameView = (TextView) findViewById(R.id.create_contactsname);
        listView = (TouchableRecyclerView) findViewById(R.id.manager_listview);
        searchBg = (ImageView) findViewById(R.id.manager_searchbg);
        searchBg.setOnClickListener(this);
        searchView = (TelbevoSearchView) findViewById(R.id.manager_searchview);
        searchView.setSearchChange(this);
        headLayout = (LinearLayout) findViewById(R.id.member_manager_head);
        headerView = (TextView) findViewById(R.id.menber_list_header);
        headerView.setText(R.string.member);
        dataLayout = (LinearLayout) findViewById(R.id.member_data_layout);
        managerLayout = (LinearLayout) findViewById(R.id.member_manager_layout);

        listView.setLayoutManager(new LinearLayoutManager(this));
        // The current user's id is looked up from the value returned by AppPreferences.getData5(),
        // which the header code below also shows in the phone field.
        currentUserId = userDao.getUserId(AppPreferences.getInstance().getData5());
        if (!TextUtils.isEmpty(libId)) {
            library = libraryDao.getLibrary(libId);
        }
        String create_id;
        // The creator comes from the vault when no password id was given, and from the password
        // record otherwise; create_id is empty when no vault was loaded.
        if (TextUtils.isEmpty(psdId)) {
            create_id = library == null ? "" : library.getCreator_id();
        } else {
            create_id = passwordBiz.findPasswordInLibrary(psdId, libId).getCreator_id();
        }

        // When the current user created the item, the header is filled from the user's own
        // profile. Otherwise it is filled from the creator's cached contact, or from the server
        // when the creator is not cached.
        if (currentUserId.equals(create_id)) {
            Glide.with(this).load(userDao.getLogo(AppPreferences.getInstance().getData5())).centerCrop()
                    .placeholder(R.mipmap.image_loading)
                    .error(R.mipmap.image_error).crossFade().into(logoView);
            if (StringUtils.isEmpty(userDao.getNickname(AppPreferences.getInstance().getData5()))) {
                nicknameView.setText(R.string.no_nickname);
                contactsNameView.setText("");
            } else nicknameView.setText(userDao.getNickname(AppPreferences.getInstance().getData5()));
            telView.setText(AppPreferences.getInstance().getData5());
        } else {
            if (contactsDao.existsByUserId(create_id)) {
                ContactsBean contactsBean = contactsDao.queryContactByUserId(create_id);
                Glide.with(this).load(contactsBean.getLogo_url()).centerCrop()
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_error).crossFade().into(logoView);

                if (StringUtils.isEmpty(contactsBean.getNickname())) {
                    nicknameView.setText(R.string.no_nickname);
                    contactsNameView.setText("");
                } else {
                    nicknameView.setText(contactsBean.getNickname());
                }
                telView.setText(StringUtils.formatPhone(contactsBean.getUsername()));
            } else {
                // Type 0 makes the server reply fill the header views instead of adding a member
                // row.
                fetchUserInfo(create_id, 0);
            }
        }

        // The adapter is created here, but onResume fills it through loadMembers, which runs
        // after initViews.
        adapter = new MemberManagerAdapter(this);
        adapter.setOnMemberActionListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Adds the row at once when the contact is cached. Otherwise the row is appended later, when
     * the server reply arrives, so rows can end up in a different order from the ids.
     */
    private void addMemberById(String id) {
        if (contactsDao.existsByUserId(id)) {
            adapter.addMember(contactsDao.queryContactByUserId(id));
        } else {
            fetchUserInfo(id, 1);
        }
    }


    //0 自己、1 陌生人
    private void fetchUserInfo(final String id, final int type) {
        // Requests one user's profile by sending a JSON array that holds only this id. The reply's
        // result is decrypted with the key the request hands to the listener and parsed as a
        // ContactsBean array. Each returned contact is saved to the local contacts table, so later
        // lookups find it without the network.
        Map<String, String> params = new HashMap<String, String>();
        List<String> list = new ArrayList<>();
        list.add(id);
        params.put("userid_list", JsonParser.toJson(list));
        PasswordPostRequest request = new PasswordPostRequest("https://vault.pwdbox.example/mobile/v1/user/multi-get",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        // Only err 200 counts as success; any other code is shown through the
                        // ErrorMessages table, keyed by the code as a string.
                        if (resultBean.getErr() == 200) {
                            try {
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                List<ContactsBean> contactsBean = JsonParser.fromJsonArray(result, ContactsBean[].class);
                                switch (type) {
                                    case 0:
                                        // Every returned contact is written into the header in
                                        // turn, so if several arrived, the last one would remain
                                        // on screen.
                                        for (ContactsBean contact : contactsBean) {
                                            contactsDao.insertUser(contact.getUser_id(), contact.getUsername(), contact.getNickname(), contact.getLogo_id(), contact.getLogo_url());
                                            Glide.with(MemberMangerActivity.this).load(contact.getLogo_url()).centerCrop()
                                                    .placeholder(R.mipmap.image_loading).error(R.mipmap.image_error).crossFade().into(logoView);

                                            if (StringUtils.isEmpty(contact.getNickname())) {
                                                nicknameView.setText(R.string.no_nickname);
                                                contactsNameView.setText("");
                                            } else {
                                                nicknameView.setText(contact.getNickname());
                                            }
                                            telView.setText(StringUtils.formatPhone(contact.getUsername()));
                                        }
                                        break;
                                    case 1:
                                        for (ContactsBean contact : contactsBean) {
                                            contactsDao.insertUser(contact.getUser_id(), contact.getUsername(), contact.getNickname(), contact.getLogo_id(), contact.getLogo_url());
                                            adapter.addMember(contact);
                                        }
                                        // The snapshot is taken again because this member arrived
                                        // after loadMembers's snapshot. Without it, search and
                                        // cancel would leave out late members.
                                        snapshotMembers();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e1) {
                                // Any exception from decrypting, parsing or applying the reply
                                // ends in the decrypt error toast.
                                showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            showToast(ErrorMessages.errorMessages.get(resultBean.getErr() + ""));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 8 triggers a reload. The list is cleared first so loadMembers does not
        // add duplicate rows.
        switch (resultCode) {
            case 8:
                adapter.clearMembers();
                loadMembers();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses vault members or password members by the same psd_id test used in the rest of the
     * class. With no members, the list and its header are hidden and the method returns before
     * snapshotMembers runs. Each id goes through addMemberById, so cached contacts appear at once
     * and the rest arrive asynchronously.
     */
    private void loadMembers() {
        if (TextUtils.isEmpty(psdId)) {
            List<LibraryShareMembers> psdMember = shareMemberDao.getLibraryMembers(libId);
            if (psdMember == null || psdMember.size() == 0) {
                listView.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);
                return;
            } else {
                int j = psdMember.size();
                for (int i = 0; i < j; i++) {
                    addMemberById(psdMember.get(i).getUser_id());
                }
            }
        } else {
            List<LibraryShareMembers> psdMember = shareMemberDao.getPasswordMembers(psdId);
            if (psdMember == null || psdMember.size() == 0) {
                listView.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);
                return;
            } else {
                int j = psdMember.size();
                for (int i = 0; i < j; i++) {
                    addMemberById(psdMember.get(i).getUser_id());
                }
            }
        }
        snapshotMembers();
    }


    /**
     * Replaces memberList's contents with the adapter's current rows. This must run while the
     * adapter shows the full list; during a search it would capture only the matches, which is why
     * deleteMemberRequest edits memberList directly in that case.
     */
    private void snapshotMembers() {
        memberList.clear();
        adapterMembers = adapter.getMembers();
        memberList.addAll(adapterMembers);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.manager_searchbg:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                break;
            case R.id.activity_title_left:
                onBackPressed();
                break;
            // Clears any search first, then opens MemberAddActivity with the vault id, the vault
            // name when a vault was loaded, and the password id when managing a password. The list
            // is reloaded by onResume on return.
            case R.id.activity_title_right:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                Intent i = new Intent();
                i.setClass(this, MemberAddActivity.class);
                i.putExtra("lib_id", libId);
                if (library != null)
                    i.putExtra("lib_name", library.getVault_name());
                if (!TextUtils.isEmpty(psdId)) {
                    i.putExtra("psd_id", psdId);
                }
                startActivity(i);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null only if onResume could run before initViews. Clearing it keeps
        // loadMembers from appending the same members twice.
        if (adapter != null) {
            adapter.clearMembers();
        }
        loadMembers();
    }

    @Override
    public void onBackPressed() {
        // Posts the caller's position in a refresh event so the caller can update its list, then
        // closes.
        EventBus.getDefault().post(new Event_refresh().setPosition(position));
        finish();
    }

    @Override
    public void onDeleteClick(String userId, int position) {
        //删除成员
        if (TextUtils.isEmpty(psdId)) {
            //删除公共库成员
            deleteMemberRequest(true, userId, position);
        } else {
            //删除共享密码成员
            deleteMemberRequest(false, userId, position);
        }
    }

    /**
     * Removes one member on the server. Both variants send the vault id, the current user's id as
     * user_id, a one-item del_member_list and an empty add_member_list. The vault variant also
     * sends the vault name and logo id "1"; the password variant adds the password id. Example:
     * removing user "u7" sends del_member_list as ["u7"]. Both callbacks hide the loading
     * indicator.
     */
    private void deleteMemberRequest(final boolean isLib, final String userIds, final int position) {
        showLoading();
        String url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("vault_id", libId);
        params.put("user_id", currentUserId);
        List<String> list = new ArrayList<>();
        list.add(userIds);
        if (isLib) {
            url = "https://vault.pwdbox.example/mobile/v1/public-vault/update";
            params.put("vault_name", library.getVault_name());
            params.put("logo_id", "1");
        } else {
            url = "https://vault.pwdbox.example/mobile/v1/reference/manage";
            params.put("pwd_id", psdId);
        }
        params.put("del_member_list", JsonParser.toJson(list));
        params.put("add_member_list", "[]");
        PasswordPostRequest request = new PasswordPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey) {
                        hideLoading();
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        // On success the member is deleted from the matching local table, and the
                        // adapter row at the tapped position is dropped.
                        if (resultBean.getErr() == 200) {
                            // 取消共享成功，刷新本地成员数据
                            if (isLib) {
                                shareMemberDao.deleteLibraryMember(libId, userIds);
                                adapter.removeMember(position);
                            } else {
                                shareMemberDao.deletePasswordMember(psdId, userIds);
                                adapter.removeMember(position);
                            }
                            // While searching, the adapter holds only matches, so the member is
                            // removed from memberList by id instead. The loop runs backwards so
                            // each removal does not shift indexes that are still to be checked.
                            // Without a search, the snapshot is retaken from the full adapter
                            // list.
                            if (searchView.isSearching()) {
                                for (int k = memberList.size() - 1; k >= 0; k--) {
                                    if (userIds.equals(memberList.get(k).getUser_id())) {
                                        memberList.remove(k);
                                    }
                                }
                            } else {
                                snapshotMembers();
                            }
                        } else {
                            showToast(ErrorMessages.errorMessages.get(resultBean.getErr() + ""));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onSearchStart() {
        // Blurs a capture of the data area into the search background and makes the list
        // transparent over it. The list is emptied until a query is typed, and the header and
        // manager sections are hidden.
        new BlurTask(searchBg).execute(DeviceUtil.captureView(dataLayout));
        listView.setBackgroundColor(0x00000000);
        listView.setSearch(true);
        adapter.clearMembers();
        managerLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);

    }

    @Override
    public void onSearchCancel() {
        // Restores the layout hidden by onSearchStart and puts the full member snapshot back into
        // the adapter.
        managerLayout.setVisibility(View.VISIBLE);
        listView.setBackgroundColor(getResources().getColor(R.color.new_bgcolor));
        listView.setSearch(false);
        searchBg.setImageBitmap(null);
        headLayout.setVisibility(View.VISIBLE);
        adapter.replaceMembers(memberList);
    }

    @Override
    public void onQueryChanged(String text) {
        // An empty query during a search shows an empty list, not all members; any other text
        // replaces the rows with matches from memberList.
        if (memberList != null) {
            if (TextUtils.isEmpty(text)) {
                if (searchView.isSearching()) {
                    adapter.clearMembers();
                }
            } else {
                adapter.replaceMembers(searchMembers(text));
            }
        }
    }

    /**
     * Case-insensitive substring match against username, contacts name and nickname, checked in
     * that order; null fields are skipped. A member is added at most once even when several fields
     * match. Example: the query "An" is lowercased to "an" and matches the nickname "Joanna".
     */
    private List<ContactsBean> searchMembers(String name) {
        List<ContactsBean> search = new ArrayList<ContactsBean>();
        for (ContactsBean psdBean : memberList) {
            String username = psdBean.getUsername();
            String contactname = psdBean.getContacts_name();
            String nikename = psdBean.getNickname();
            String inoutname = name.toLowerCase();
            if (username != null && username.toLowerCase().contains(inoutname)) {
                search.add(psdBean);
            } else if (contactname != null && contactname.toLowerCase().contains(inoutname)) {
                search.add(psdBean);
            } else if (nikename != null && nikename.toLowerCase().contains(inoutname)) {
                search.add(psdBean);
            }
        }
        return search;
    }
}
