/*
 * Shows who shares a vault, or a single password when a password id is passed, with the vault
 * creator's profile in a header. It also lets the member list be searched by name and lets the
 * current user leave the vault. initData reads the intent extras, and initViews fills the header
 * either from the local contacts table or through requestUserInfo. Every onResume calls
 * loadMembers, which rebuilds the adapter from member ids, resolving each id locally or over the
 * network. It then copies the adapter list into contacts, which the search callbacks filter and
 * restore. Leaving the vault sends a delete-member request, removes the local vault, and then
 * either returns a result or posts an event before finishing.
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
import com.telbevo.app.android.adapter.MemberLookAdapter;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.LibraryShareMembers;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_refresh;
import com.telbevo.app.android.eventbus.LibraryCheck;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.utils.BlurTask;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.TelbevoSearchView;
import com.telbevo.app.android.weight.sectionrecycleview.TouchableRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives member clicks from MemberLookAdapter and search start, cancel and query events from
 * TelbevoSearchView; view clicks arrive through BaseActivity's onViewClick.
 */
public class MemberLookActivity extends BaseActivity implements MemberLookAdapter.OnMemberClickListener, TelbevoSearchView.SearchChangeListener {

    private ImageView logoView;
    private TextView nicknameView;
    private TextView telView;
    private TextView contactsNameView;
    private TouchableRecyclerView listView;
    private ImageView searchBg;
    private TelbevoSearchView searchView;
    private MemberLookAdapter adapter;
    private MemberDao shareMemberBiz;
    private TelbevoUserDao contactsBiz;
    private TelbevoDao userBiz;
    private LinearLayout dataLayout;
    private LinearLayout memberHeadLayout;
    private LinearLayout managerLayout;
    /**
     * Snapshot of the full member list taken by snapshotMembers; filterContacts searches it and
     * onSearchCancel restores it into the adapter.
     */
    private List<ContactsBean> contacts;
    private List<ContactsBean> adapterContacts;
    /**
     * List position from the caller's intent, -1 when absent; it is sent back in Event_refresh on
     * back press and in the result intent after leaving the vault.
     */
    private int position;

    /**
     * When psdId is empty, the members shown are those of the vault libId; otherwise they are
     * those of this password.
     */
    private String psdId;
    private String libId;
    private TelbevoPasswordBiz passwordBiz;
    /**
     * Only compared with "check" after a successful leave, to choose between returning a result
     * and posting a LibraryCheck event.
     */
    private String from;
    private String currentUserId;
    private LibraryBeanItem library;
    private LibraryDao libraryBiz;
    private TextView headerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_look;
    }

    @Override
    protected void initData() {
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens for the search
        // field, so the layout that onSearchStart captures keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contactsBiz = new TelbevoUserDao();
        userBiz = new TelbevoDao();
        passwordBiz = new TelbevoPasswordBiz();
        shareMemberBiz = new MemberDao();
        libraryBiz = new LibraryDao();

        from = getIntent().getStringExtra("from");
        psdId = getIntent().getStringExtra("psd_id");
        libId = getIntent().getStringExtra("lib_id");
        position = getIntent().getIntExtra("position", -1);
        contacts = new ArrayList<ContactsBean>();
        adapterContacts = new ArrayList<ContactsBean>();


    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.title_back, 0);
        setCenterTitle(R.string.member_list);
        setLeftTitleRes(0, 0);
        logoView = (ImageView) findViewById(R.id.create_member_logo);
        nicknameView = (TextView) findViewById(R.id.create_nickname);
        telView = (TextView) findViewById(R.id.create_tel);
        contactsNameView = (TextView) findViewById(R.id.create_contactsname);
        listView = (TouchableRecyclerView) findViewById(R.id.manager_listview);
        searchBg = (ImageView) findViewById(R.id.manager_searchbg);
        searchBg.setOnClickListener(this);
        searchView = (TelbevoSearchView) findViewById(R.id.manager_searchview);
        searchView.setSearchChange(this);
        memberHeadLayout = (LinearLayout) findViewById(R.id.member_manager_head);
        headerView = (TextView) findViewById(R.id.menber_list_header);
        headerView.setText(R.string.member);

        dataLayout = (LinearLayout) findViewById(R.id.member_data_layout);
        managerLayout = (LinearLayout) findViewById(R.id.member_manager_layout);

        listView.setLayoutManager(new LinearLayoutManager(this));
        // Resolves the signed-in user's id from the username kept in AppPreferences.getData5;
        // requestLeaveLibrary sends this id as user_id.
        currentUserId = userBiz.getUserIdByUsername(AppPreferences.getInstance().getData5());
        // library stays null when no lib_id was passed or the vault is not stored locally; the
        // header and the lib_name extra are then skipped.
        if (!TextUtils.isEmpty(libId)) {
            library = libraryBiz.getLibrary(libId);
        }
        if (library != null) {
            String create_id = library.getCreator_id();
            // A creator already in the local contacts table fills the header at once; otherwise
            // requestUserInfo with type 0 fills it when the response arrives.
            if (contactsBiz.existsByUserId(create_id)) {
                ContactsBean contactsBean = contactsBiz.queryContactByUserId(create_id);
                Glide.with(this).load(contactsBean.getLogo_url())
                        .centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_error)
                                .crossFade().into(logoView);
                if (StringUtils.isEmpty(contactsBean.getNickname())) {
                    nicknameView.setText(R.string.no_nickname);
                    contactsNameView.setText("");
                } else {
                    nicknameView.setText(contactsBean.getNickname());
                }
                telView.setText(StringUtils.formatPhone(contactsBean.getUsername()));

            } else {
                requestUserInfo(create_id, 0);
            }
        }
        initHeartBeat();
        adapter = new MemberLookAdapter(this);
        adapter.setOnMemberClickListener(this);
        listView.setAdapter(adapter);
    }

    private void initHeartBeat() {
    }

    /**
     * Adds one member by id; a locally known contact goes straight into the adapter, while an
     * unknown id is fetched, stored, and added only when the network response arrives.
     */
    private void addMember(String userId) {
        if (contactsBiz.existsByUserId(userId)) {
            adapter.addMemberToTop(contactsBiz.queryContactByUserId(userId));
        } else {
            requestUserInfo(userId, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code rather than the request code; only result code 8 triggers
        // a reload.
        switch (resultCode) {
            case 8:
                loadMembers();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the member list from the member tables, runs on every onResume, and refreshes the
     * search snapshot at the end.
     */
    private void loadMembers() {
        // Empties the adapter first; without this, each resume would add the same members again on
        // top of the previous ones.
        adapter.updateMembers(new ArrayList<ContactsBean>(), false);
        if (TextUtils.isEmpty(psdId)) {
            List<LibraryShareMembers> psdMember = shareMemberBiz.getLibraryMembers(libId);
            // With no members the list and its header are hidden and the method returns before
            // snapshotMembers, so contacts keeps whatever an earlier load stored.
            if (psdMember == null || psdMember.size() == 0) {
                listView.setVisibility(View.GONE);
                memberHeadLayout.setVisibility(View.GONE);
                return;
            }
            for (int i = 0, j = psdMember.size(); i < j; i++) {
                addMember(psdMember.get(i).getUser_id());
            }
        } else {
            List<LibraryShareMembers> psdMember = shareMemberBiz.getPasswordMembers(psdId);
            if (psdMember == null || psdMember.size() == 0) {
                listView.setVisibility(View.GONE);
                memberHeadLayout.setVisibility(View.GONE);
                return;
            }
            for (int i = 0, j = psdMember.size(); i < j; i++) {
                addMember(psdMember.get(i).getUser_id());
            }
        }
        // Captures only the members already in the adapter; members added later by requestUserInfo
        // responses reach the adapter but not this snapshot.
        snapshotMembers();
    }

    /**
     * Fetches profiles for one user id. Type 0 writes the result into the creator header, and type
     * 1 adds each returned contact to the member list; both cache the contact locally through
     * insertUser.
     */
    private void requestUserInfo(String string, int type) {
        Map<String, String> params = new HashMap<String, String>();
        List<String> list = new ArrayList<>();
        list.add(string);
        // The server takes a JSON array of ids; here it always holds a single id.
        params.put("userid_list", JsonParser.toJson(list));
        PasswordPostRequest delpassword = new PasswordPostRequest(
                "https://vault.passbox.example/mobile/v1/user/multi-get",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        // 200 means success, and the encrypted result is then decrypted with the
                        // key that PasswordPostRequest hands to the listener. Any other code is
                        // looked up in ErrorMessages by its text, so err 403 uses the key "403".
                        if (resultBean.getErr() == 200) {
                            try {
                                // An exception from decryption, parsing or the type branches is
                                // caught below and reported only as a decrypt_error toast.
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                List<ContactsBean> contactsBean = JsonParser.fromJsonArray(result, ContactsBean[].class);
                                switch (type) {
                                    // Each returned contact overwrites the same header views, so
                                    // with several contacts the last one is shown.
                                    case 0:
                                        for (ContactsBean contact : contactsBean
                                                ) {
                                            contactsBiz.insertUser(contact.getUser_id(), contact.getUsername(), contact.getNickname(), contact.getLogo_id(), contact.getLogo_url());
                                            Glide.with(MemberLookActivity.this).load(contact.getLogo_url())
                                                    .centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_error)
                                                    .crossFade().into(logoView);
                                            if (StringUtils.isEmpty(contact.getNickname())) {
                                                nicknameView.setText(R.string.no_nickname);
                                                contactsNameView.setText("");
                                            } else {
                                                nicknameView.setText(contact.getNickname());
                                            }
                                            telView.setText(StringUtils.formatPhone(contact.getUsername()));
                                        }
                                        break;
                                    // Caching the contact first means the next loadMembers finds
                                    // it through existsByUserId and skips the network request.
                                    case 1:
                                        for (ContactsBean contact : contactsBean
                                                ) {
                                            contactsBiz.insertUser(contact.getUser_id(), contact.getUsername(), contact.getNickname(), contact.getLogo_id(), contact.getLogo_url());
                                            adapter.addMemberToTop(contact);
                                        }
                                        break;
                                }
                            }catch (Exception e){
                                showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorToaster.showError(error);
                    }
                }, params);
        RequestManager.getInstance(MemberLookActivity.this).getRequestQueue().add(delpassword);
    }

    /**
     * Copies the adapter's current members into contacts; clearing first keeps repeated loads from
     * adding the same entries twice.
     */
    private void snapshotMembers() {
        contacts.clear();
        adapterContacts = adapter.getMembers();
        contacts.addAll(adapterContacts);
    }

    @Override
    protected void onViewClick(View v) {
        // A tap on the blurred background ends a running search. The right title button also ends
        // any search before opening MemberAddActivity, so onSearchCancel restores the list before
        // it is left.
        switch (v.getId()) {
            case R.id.manager_searchbg:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                break;
            case R.id.activity_title_left:
                onBackPressed();
                break;
            case R.id.activity_title_right:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                Intent i = new Intent();
                i.setClass(this, MemberAddActivity.class);
                i.putExtra("lib_id", libId);
                if (library != null) {
                    i.putExtra("lib_name", library.getVault_name());
                }
                // psd_id is passed only for a password's member list, so MemberAddActivity can
                // tell it apart from a vault-wide list; after returning, onResume reloads the
                // members.
                if (!TextUtils.isEmpty(psdId)) {
                    i.putExtra("psd_id", psdId);
                }
                startActivity(i);
                break;
        }
    }

    /**
     * Reloading here picks up members added in MemberAddActivity or in other screens while this
     * one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMembers();
    }

    @Override
    public void onBackPressed() {
        // Posts the refresh event and finishes directly instead of calling super.onBackPressed;
        // the title's back button goes through the same path.
        EventBus.getDefault().post(new Event_refresh().setPosition(position));
        finish();
    }

    @Override
    public void onMemberClick(int position) {
        DialogHelper.showNoContentDialog(this, getResources().getString(R.string.dialog_cancle), getResources().getString(R.string.logout1), getResources().getString(R.string.exit_vault), true,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        requestLeaveLibrary();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    /**
     * Removes currentUserId from vault libId on the server; the loading indicator is hidden in
     * both the success and the error listener.
     */
    private void requestLeaveLibrary() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("vault_id", libId);
        params.put("user_id", currentUserId);
        PasswordPostRequest delpassword = new PasswordPostRequest(
                "https://vault.passbox.example/mobile/v1/public-vault/delete-member",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response,String myDecodeKey) {
                        hideLoading();
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            // The local copy of the vault is deleted only after the server reports
                            // 200; on other codes the screen stays open.
                            libraryBiz.deleteLibrary(libId);
                            // A caller that passed from=check gets RESULT_OK and its list position
                            // back; any other caller is told through EventBus to select the
                            // all-passwords entry.
                            if("check".equals(from)){
                                Intent intent = new Intent();
                                intent.putExtra("position",position);
                                setResult(RESULT_OK,intent);
                            }else {
                                selectAllLibrary();
                            }
                            finish();
                        }
                        hideLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ErrorToaster.showError(error);
                    }
                }, params);
        RequestManager.getInstance(MemberLookActivity.this).getRequestQueue().add(delpassword);
    }

    /**
     * Builds an in-memory vault item with the id "all" and fixed marker values, and posts it as
     * the selection at position 0 so listeners switch to the combined password view.
     */
    private void selectAllLibrary() {
        LibraryBeanItem libraryBeanItem = new LibraryBeanItem();
        libraryBeanItem.setVault_id("all");
        libraryBeanItem.setIs_public("-3");
        libraryBeanItem.setCreator_id("-1");
        libraryBeanItem.setNoneImg(R.mipmap.bg_psd_nodata);
        libraryBeanItem.setIconccPosition(R.mipmap.library_all);
        libraryBeanItem.setVault_name(getResources().getString(R.string.password_all));
        EventBus.getDefault().post(new LibraryCheck().setPosition(0).setLibrary(libraryBeanItem));
    }

    @Override
    public void onSearchStart() {
        // Captures the current member screen as a bitmap and blurs it in the background into
        // searchBg, which then sits behind the search results.
        new BlurTask(searchBg).execute(DeviceUtil.captureView(dataLayout));
        // Color 0 is fully transparent, so the blurred image shows through the list during a
        // search.
        listView.setBackgroundColor(0);
        listView.setSearch(true);
        // The list starts empty while searching; onQueryChanged fills it as text is typed.
        adapter.clearMembers();
        managerLayout.setVisibility(View.GONE);
        memberHeadLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes onSearchStart: it restores the panels, the list background and the member header, and
     * clears the blurred image.
     */
    @Override
    public void onSearchCancel() {
        managerLayout.setVisibility(View.VISIBLE);
        listView.setBackgroundColor(getResources().getColor(R.color.new_bgcolor));
        listView.setSearch(false);
        searchBg.setImageBitmap(null);
        memberHeadLayout.setVisibility(View.VISIBLE);
        // Restores the full list from the snapshot taken in snapshotMembers rather than reloading from
        // the database.
        adapter.updateMembers(contacts, false);
    }

    /**
     * An empty query during a search clears the list instead of showing every member; any other
     * query shows the matches from the snapshot.
     */
    @Override
    public void onQueryChanged(String s) {
        if (contacts != null) {
            if (TextUtils.isEmpty(s)) {
                if (searchView.isSearching()) {
                    adapter.clearMembers();
                }
            } else {
                adapter.updateMembers(filterContacts(s), true);
            }
        }
    }

    /**
     * Matches the query, ignoring case, as a substring of the username, the contact name or the
     * nickname, checked in that order. Because the branches are else-if, a contact matching
     * several fields is added once. For example, the query "An" becomes "an" and matches the
     * nickname "Hannah". Null fields are skipped, and the result keeps the snapshot's order.
     */
    private List<ContactsBean> filterContacts(String s) {
        List<ContactsBean> search = new ArrayList<ContactsBean>();
        for (ContactsBean psdBean : contacts) {
            String username = psdBean.getUsername();
            String contactname = psdBean.getContacts_name();
            String nikename = psdBean.getNickname();
            String inoutname = s.toLowerCase();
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
