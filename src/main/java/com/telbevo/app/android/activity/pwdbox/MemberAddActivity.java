/*
 * Builds the screen for picking members to share a vault or a password with, from the phone's
 * address book, stored contacts and numbers typed by hand. An async contacts query feeds
 * readContacts, then buildContactList, then a chain of requestNextBatch and fetchMultiUsers calls
 * that look up usernames on the server in batches. When no usernames are left, the batches are
 * merged into allContacts and saved, and the list is shown. Selecting contacts updates
 * selectedContacts and the count on the finish button through the activity handler. Finish posts
 * the selected user ids to an endpoint chosen by whether a password id or vault id was passed in.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.MemberListAdapter;
import com.telbevo.app.android.activity.login.SelectCountryCodeActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_refresh;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.handler.ActivityMessageListener;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.listener.ContactsListener;
import com.telbevo.app.android.permissions.MemberAddPermissions;
import com.telbevo.app.android.utils.BlurTask;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.TelbevoSearchView;
import com.telbevo.app.android.weight.sectionrecycleview.HeaderDecoration;
import com.telbevo.app.android.weight.sectionrecycleview.SectionTouchListener;
import com.telbevo.app.android.weight.sectionrecycleview.TouchableRecyclerView;

import de.greenrobot.event.EventBus;
import permissions.dispatcher.PermissionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemberAddActivity extends BaseActivity implements ContactsListener, ActivityMessageListener, TelbevoSearchView.SearchChangeListener {

    private TextView finishText;
    private TouchableRecyclerView recyclerView;
    private LinearLayout addLayout;
    private FrameLayout dataLayout;
    private TelbevoSearchView searchView;
    private ImageView searchBackground;
    private MemberListAdapter contactsAdapter;

    /**
     * Master list behind the non-search view. It starts with the stored contacts that initData
     * loads and grows with merged address-book results and manually added users.
     */
    private List<ContactsBean> allContacts;
    /**
     * Copy of allContacts taken whenever the list is rebuilt. searchContacts filters this list
     * rather than the adapter's current content.
     */
    private List<ContactsBean> displayedContacts;
    /**
     * Server lookup results gathered across all batches. They are only merged into the list once
     * the last batch has returned.
     */
    private List<ContactsBean> serverContacts;
    /**
     * Contacts built from address-book numbers, plus stored ones added during the merge. This list
     * is saved to the database after duplicates are removed.
     */
    private List<ContactsBean> localContacts;

    /**
     * Highest last-updated timestamp seen in the cursor. It is stored as the next query's lower
     * bound only when it is above zero.
     */
    private long latestUpdateTime;
    /**
     * Keyed by the cleaned number, so a number that appears twice keeps only the last name read
     * for it.
     */
    private Map<String, String> nameByNumber;
    /**
     * Queue of usernames still to look up. takeBatch removes entries from the front.
     */
    private List<String> pendingUsernames;
    private String countryCode;
    private ActivityHandler activityHandler;
    private int position;
    /**
     * Maximum usernames per lookup request. For example, 600 pending usernames are sent as 250,
     * then 250, then 100.
     */
    private int pageSize = 250;
    private String pwdId;
    private String libraryId;
    private String fromSource;
    private String libraryName;
    private ContactsQueryHandler contactsQuery;
    private Button addButton;
    private TextView countryCodeText;
    private ImageView countryBanner;
    private LinearLayout countryCodeLayout;
    private EditText telInput;
    /**
     * Contacts whose type is currently 1. The finish label counts them, and their user ids are
     * submitted.
     */
    private List<ContactsBean> selectedContacts;

    private LibraryDao vaultDao;
    private MemberDao memberDao;
    private LibraryDao libraryDao;
    private TelbevoUserDao contactDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_add;
    }

    /**
     * Reads the extras that decide the submit endpoint in submitMembers. The position defaults to
     * -1 when absent.
     */
    @Override
    protected void initData() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contactDao = new TelbevoUserDao();
        vaultDao = new LibraryDao();
        memberDao = new MemberDao();
        libraryDao = new LibraryDao();
        activityHandler = new ActivityHandler(this);
        activityHandler.setListener(this);
        pwdId = getIntent().getStringExtra("psd_id");
        libraryId = getIntent().getStringExtra("lib_id");

        fromSource = getIntent().getStringExtra("from");
        libraryName = getIntent().getStringExtra("lib_name");
        position = getIntent().getIntExtra("position", -1);
        countryCode = AppPreferences.getInstance().getCountryCode();

        displayedContacts = new ArrayList<>();
        allContacts = new ArrayList<>();
        serverContacts = new ArrayList<>();
        localContacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        // Seeds the list with stored contacts of registration type 2, so something can be shown
        // before, or without, the address-book query.
        allContacts.addAll(contactDao.queryContactsByRegist(2));
        // Created here so that queryContacts, called from initViews or the permission callback,
        // has a handler ready.
        contactsQuery = new ContactsQueryHandler(getContentResolver());
    }

    @Override
    protected void initViews() {
        findViewById(R.id.add_member_cancle).setOnClickListener(this);
        finishText = (TextView) findViewById(R.id.add_member_finish);
        finishText.setOnClickListener(this);

        countryCodeLayout = (LinearLayout) findViewById(R.id.country_code_layout);
        countryCodeLayout.setOnClickListener(this);
        countryBanner = (ImageView) findViewById(R.id.member_country_banner);
        countryCodeText = (TextView) findViewById(R.id.member_country_code);
        telInput = (EditText) findViewById(R.id.add_member_tel);

        addButton = (Button) findViewById(R.id.add_member_but);
        addButton.setOnClickListener(this);

        recyclerView = (TouchableRecyclerView) findViewById(R.id.memberadd_recycle);
        countryCodeText.setText(countryCode);

        // The flag image comes from the country saved in preferences, which matches the code just
        // shown in countryCodeText.
        countryBanner.setImageDrawable(getCountryBean(AppPreferences.getInstance().getCountryCode()).jack);
        contactsAdapter = new MemberListAdapter(this);

        contactsAdapter.setActionListener(this);
        recyclerView.setAdapter(contactsAdapter);
        final HeaderDecoration headersDecor = new HeaderDecoration(contactsAdapter);
        // The observer drops cached headers whenever the adapter data changes, so section headers
        // stay in step with the list.
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.addOnItemTouchListener(new SectionTouchListener(this));
        contactsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        searchView = (TelbevoSearchView) findViewById(R.id.add_member_searchview);
        searchView.setSearchChange(this);
        searchBackground = (ImageView) findViewById(R.id.add_member_searchbg);
        searchBackground.setOnClickListener(this);

        dataLayout = (FrameLayout) findViewById(R.id.add_member_datalayout);
        addLayout = (LinearLayout) findViewById(R.id.add_member_addlayout);
        // On API 23 and later, the contacts query only runs once onContactsPermissionGranted is
        // called back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MemberAddPermissions.requestContactsPermission(this);
        } else {
            // Before API 23 there is no runtime permission to request.
            queryContacts();
        }
    }

    /**
     * Scans every known country and keeps the last entry whose code matches. It returns null when
     * the code is empty or no entry matches.
     */
    public CountryBean getCountryBean(String countryCode) {
        CountryBean countryBean = null;
        if (!StringUtils.isEmpty(countryCode)) {
            BaseApplication app = ((BaseApplication) getApplication());
            List<CountryBean> countryBeans = app.getCountries();
            for (CountryBean countBean : countryBeans) {
                if (countBean.countryCode.equals(countryCode)) {
                    countryBean = countBean;
                }
            }
        }
        return countryBean;
    }

    /**
     * The loading indicator shown here is hidden by refreshList once every batch has been merged.
     */
    private void queryContacts() {
        showLoading();
        // Only rows updated after the stored time are returned, so repeat visits read only changed
        // contacts. The merge step advances this time.
        long contractTime = AppPreferences.getInstance().getSlotTime();
        // Only contacts changed since the last stored update time.
        contactsQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP + ">?", new String[]{"" + contractTime}, null);
    }

    /**
     * 从游标中读取电话号码、姓名
     *
     * @param cursor
     */
    private void readContacts(Cursor cursor) {

        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // Any exception while reading stops the loop. The finally block still closes the cursor,
        // and the entries read so far go on to buildContactList.
        try {
            nameByNumber = new HashMap<>();

            while (cursor.moveToNext()) {
                String name = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                long updateTime = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP));
                // Strips spaces and hyphens so that the number can match the phone pattern and
                // form the username.
                number = number.replace(" ", "");
                number = number.replace("-", "");
                // Tracks the newest change across all rows, whatever order the cursor returns them
                // in.
                latestUpdateTime = Math.max(updateTime, latestUpdateTime);
                nameByNumber.put(number, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        buildContactList();
    }

    /**
     * 由通讯录号码生成待查询的用户列表
     */
    private void buildContactList() {

        // The current user's own username, used below to keep the user from appearing in their own
        // member list.
        String getusername = AppPreferences.getInstance().getData5();
        String code = AppPreferences.getInstance().getCountryCode();
        Iterator<Map.Entry<String, String>> iterator = nameByNumber.entrySet().iterator();
        // One builder is reused for every entry and emptied after each username is built.
        StringBuilder countryCodePrefixPhone = new StringBuilder();
        pendingUsernames = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, String> nameByName = iterator.next();
            String number = nameByName.getKey() == null ? "" : nameByName.getKey().trim();
            //移动设备上名字为空的情况;
            String name = nameByName.getValue() == null ? "" : nameByName.getValue().trim();
            // Numbers that fail the phone pattern are dropped entirely and never looked up.
            if (number.matches(AppConstants.phonePattern)) {
                // The username is the saved country code followed by the cleaned number. An
                // address-book number that already holds its own country prefix would fail the
                // pattern check above.
                countryCodePrefixPhone.append(code).append(number);
                String username = countryCodePrefixPhone.toString();
                countryCodePrefixPhone.delete(0, countryCodePrefixPhone.length());
                if (!username.equals(getusername)) {
                    ContactsBean contactsBean = new ContactsBean();
                    pendingUsernames.add(username);
                    contactsBean.setUsername(username);
                    contactsBean.setContacts_name(name);
                    // Type 3 marks an address-book number that has not yet been confirmed as
                    // registered. The merge step turns matching entries into server-backed type 2
                    // entries.
                    contactsBean.setType(3);
                    contactsBean.setIs_search_contacts("1");
                    localContacts.add(contactsBean);
                }
            }
        }

        // Usernames already stored are looked up again, so their server data is refreshed along
        // with the new numbers.
        pendingUsernames.addAll(contactDao.queryContactUsernames());
        requestNextBatch();
    }

    /**
     * Runs once per batch, and is entered again from each successful response. The merge branch
     * therefore runs only after the last batch has come back.
     */
    private void requestNextBatch() {
        int batchSize = pendingUsernames.size();
        if (batchSize <= 0) {
            //所有批次已查询完毕，合并并保存联系人;
            List<ContactsBean> regist3 = contactDao.queryContactsByRegist(3);
            // Stored type 3 contacts are merged with the new local ones, so that the duplicate
            // removal below also upgrades them when the server now knows them.
            localContacts.addAll(regist3);
            // Every server result is a registered user, even when no local entry is compared with it.
            for (ContactsBean contactsBean : serverContacts) {
                contactsBean.setType(2);
                contactsBean.setIs_search_contacts("1");
            }
            // 二次去重；
            removeDuplicateContacts(localContacts);
            // After removal, localContacts keeps only unregistered entries. Adding the server
            // results makes it the full set to save.
            localContacts.addAll(serverContacts);
            for (ContactsBean contactsBean : localContacts) {
                // Entries whose username is already in allContacts are saved but not added again,
                // so the list holds one entry per username.
                if (findContact(contactsBean.getUsername()) == null) {
                    allContacts.add(contactsBean);
                }
            }
            // The combined list is saved before the time mark moves forward, so the next
            // incremental query starts from contacts that are already stored.
            contactDao.saveContacts(localContacts);
            if (latestUpdateTime > 0) {
                AppPreferences.getInstance().setSlotTime(latestUpdateTime);
            }
            refreshList();
        } else {
            // takeBatch shrinks pendingUsernames, so each pass gets smaller until the empty branch
            // runs.
            List<String> user_list = takeBatch(); //拿到用户列表;
            fetchMultiUsers(user_list);
        }

    }

    /**
     * Drops each local entry whose username a server result also has, after copying the local name
     * onto the server entry. After each removal the scan restarts from the top by recursion,
     * because the list indices have shifted. For [A, B, C] with B on the server, B is removed, and
     * the rescan of [A, C] finds nothing more.
     */
    private void removeDuplicateContacts(List<ContactsBean> list) {
        for (int i = 0, j = list.size(); i < j; i++) {
            ContactsBean contactsBean = list.get(i);
            boolean hasRegist = updateContactName(contactsBean, serverContacts);
            if (hasRegist) {
                list.remove(i);
                removeDuplicateContacts(list);
                break;
            }
        }
    }

    /**
     * Clearing the subList view also removes those entries from pendingUsernames, so the queue
     * shrinks by exactly the batch returned.
     */
    private List<String> takeBatch() {
        List<String> user_list = new ArrayList<>();
        int m = pendingUsernames.size();
        if (m > pageSize) {
            //返回pageSize个;
            List<String> sub = pendingUsernames.subList(0, pageSize);
            user_list.addAll(sub);
            sub.clear();  //若列表超出pageSize，截取头部pageSize个，并删除它们；
        } else {
            //加入到user_list；
            user_list.addAll(pendingUsernames);
            pendingUsernames.clear();
        }
        return user_list;
    }

    /**
     * Returns true when some entry in the list has the same username, and gives that entry the
     * contact's address-book name. Every entry visited before the match, and the match itself, is
     * also set to type 2 and marked as found by search.
     */
    private boolean updateContactName(ContactsBean contactsBean, List<ContactsBean> list) {
        boolean update = false;
        for (ContactsBean contactsBean2 : list) {
            contactsBean2.setType(2);
            contactsBean2.setIs_search_contacts("1");
            if (contactsBean2.getUsername().equals(contactsBean.getUsername())) {
                update = true;
                contactsBean2.setContacts_name(contactsBean.getContacts_name());
                break;
            }
        }
        return update;
    }

    /**
     * Sends the batch as a JSON array under "user_list". On success the decoded users are added to
     * serverContacts and the next batch is requested. On any failure the chain does not continue.
     */
    private void fetchMultiUsers(List<String> user_list) {
        Map<String, String> params = new HashMap<>();
        String usersStr = JSON.toJSONString(user_list);
        params.put("user_list", usersStr);
        PasswordPostRequest delpassword = new PasswordPostRequest("https://api.example/mobile/v1/user/get-multi-user", new Response.Listener() {
            @Override
            public void onResponse(Object response, String mydecodekey) {
                parseUserResponse((JSONObject) response, mydecodekey);
            }

            public void parseUserResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean passwordResultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if (passwordResultBean.getErr() == 200) {
                    try {
                        // The result field is AES data in Base64. It is decoded with the key that
                        // the request passes to the listener along with the response.
                        String result = AesUtils.decryptFromBase64(passwordResultBean.getResult(), mydecodekey);
                        List<ContactsBean> contactsBeans = JsonParser.fromJsonArray(result, ContactsBean[].class);
                        serverContacts.addAll(contactsBeans);
                        requestNextBatch();
                    } catch (Exception e) {
                        showToastRes(R.string.decrypt_error);
                    }

                } else {
                    // Error codes other than 200 are looked up as strings in the shared
                    // error-message map.
                    showToast(ErrorMessages.errorMessages.get(passwordResultBean.getErr()+""));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(delpassword);
    }

    /**
     * Linear match on username across allContacts. It returns the first match, or null.
     */
    private ContactsBean findContact(String phoneNumber) {
        for (ContactsBean contactsBean : allContacts) {
            if (contactsBean.getUsername().equals(phoneNumber)) {
                return contactsBean;
            }
        }
        return null;
    }

    private void refreshList() {
        displayedContacts.clear();
        displayedContacts.addAll(allContacts);
        // The adapter is given allContacts itself, not the displayed copy. Adapter changes to that
        // list are therefore changes to allContacts.
        contactsAdapter.setContacts(allContacts);
        hideLoading();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.add_member_cancle:
                finish();
                break;
            case R.id.add_member_finish:
                // While searching, the finish view acts as a close-search button, and its label is
                // swapped in onSearchStart.
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                } else if (!TextUtils.isEmpty(pwdId) || !TextUtils.isEmpty(libraryId)) {
                    //编辑下；
                    if (selectedContacts.size() == 0 || selectedContacts == null) {
                        showToastRes(R.string.please_add_meber);
                        return;
                    }
                    // Both branches collect the user ids of the selected contacts in order.
                    // submitMembers then picks the endpoint from pwdId and libraryId.
                    List<String> list_user = new ArrayList<>();
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        String user_id = selectedContacts.get(i).getUser_id();
                        list_user.add(user_id);
                    }
                    submitMembers(list_user);
                } else {
                    List<String> list_user = new ArrayList<>();
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        String user_id = selectedContacts.get(i).getUser_id();
                        list_user.add(user_id);
                    }
                    submitMembers(list_user);

                }

                break;
            case R.id.add_member_searchbg:
                if (searchView.isSearching()) {
                    searchView.cancelSearch();
                }
                break;

            case R.id.country_code_layout:
                // The selected code comes back through onActivityResult, which checks result code
                // 100.
                startPageForCode(SelectCountryCodeActivity.class, 100);
                break;

            case R.id.add_member_but:
                String string_tel = telInput.getText().toString();

                if (StringUtils.isEmpty(string_tel)) {
                    showToastRes(R.string.tel_content);
                } else if (AppPreferences.getInstance().getData5().contains(string_tel)) {
                    showToastRes(R.string.create_not_add);
                } else {
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
                        // The code is stored as text with a plus sign, for example "+44", and
                        // becomes the number 44 here. parseLong throws on non-digit input, and the
                        // catch below absorbs it.
                        phoneNumber.setCountryCode(Integer.parseInt(countryCode.replace("+", "")));
                        phoneNumber.setNationalNumber(Long.parseLong(string_tel.toString()));
                        // For the "+86" code the app's own phone pattern decides validity. For
                        // every other code, libphonenumber's isValidNumber does.
                        if ("+86".equals(countryCode)) {
                            if (string_tel.matches(AppConstants.phonePattern)) {
                                addMember(string_tel);
                            } else {
                                showToastRes(R.string.tel_nomate);
                            }
                        } else {
                            if (phoneUtil.isValidNumber(phoneNumber)) {
                                addMember(string_tel);
                            } else {
                                showToastRes(R.string.tel_nomate);
                            }
                        }

                    } catch (Exception e) {
                        // Input that cannot be parsed as a number is ignored.
                    }
                }
                break;
        }
    }

    /**
     * The lookup key uses the same code-plus-number form as the usernames built from the address
     * book, so a known contact is reused without a server call.
     */
    private void addMember(String string_tel) {
        // 加用户；
        ContactsBean contactsBean = findContact(countryCode + string_tel);
        //去服务器验证一遍；存不存在；
        if (contactsBean == null) {
            // Unknown numbers are checked on the server, and they are added only if the server
            // returns a user.
            fetchAndAddUser(countryCode + string_tel);
        } else {
            // A known contact that is registered but unselected becomes selected. A contact of any
            // other type is left as it is.
            if (contactsBean.getType() == 2) {
                contactsBean.setType(1);
                selectedContacts.add(contactsBean);
            }
            // Message 1 refreshes the selection count on the finish label. sortContacts reorders
            // the list after the type change.
            activityHandler.sendEmptyMessage(1);
            contactsAdapter.sortContacts();
        }
        telInput.setText("");
    }

    /**
     * Uses the same lookup endpoint as the batches, but with a one-element user list.
     */
    private void fetchAndAddUser(String string_tel) {
        Map<String, String> params = new HashMap<>();
        List<String> lsit = new ArrayList<>();
        lsit.add(string_tel);
        String usersStr = JsonParser.toJson(lsit);
        params.put("user_list", usersStr);
        PasswordPostRequest delpassword = new PasswordPostRequest("https://api.example/mobile/v1/user/get-multi-user", new Response.Listener() {
            @Override
            public void onResponse(Object response, String mydecodekey) {
                parseUserResponse((JSONObject) response, mydecodekey);
            }

            public void parseUserResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean passwordResultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if (passwordResultBean.getErr() == 200) {
                    try {
                        String result = AesUtils.decryptFromBase64(passwordResultBean.getResult(), mydecodekey);
                        List<ContactsBean> contactsBeans = JsonParser.fromJsonArray(result.toString(), ContactsBean[].class);

                        // 用户不存在；
                        if (contactsBeans == null || contactsBeans.size() == 0) {
                            showToastRes(R.string.user_no_exit);
                        } else {
                            // Only the first result is used. It is marked selected (type 1) and
                            // manually added ("0"), so deselecting it later removes it from the
                            // list instead of leaving it unselected.
                            ContactsBean contactsBean = contactsBeans.get(0);
                            contactsBean.setType(1);
                            contactsBean.setIs_search_contacts("0");
                            allContacts.add(contactsBean);
                            displayedContacts.clear();
                            displayedContacts.addAll(allContacts);
                            selectedContacts.add(contactsBean);
                            activityHandler.sendEmptyMessage(1);
                            // The adapter receives this single contact directly, because
                            // allContacts was already updated above.
                            contactsAdapter.addContact(contactsBean);
                        }
                    } catch (Exception e) {
                        showToastRes(R.string.decrypt_error);
                    }
                } else {
                    showToast(ErrorMessages.errorMessages.get(passwordResultBean.getErr()+""));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(delpassword);
    }

    /**
     * With no password id and no vault id, a vault is created. With only a vault id, that vault is
     * updated with an empty delete list. With a password id, its member references are managed
     * instead. In each case only additions are sent.
     */
    private void submitMembers(List<String> list_user) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        String userid = BaseApplication.getCurrentUserId();
        params.put("user_id", userid);
        String requestUrl = "";
        if (TextUtils.isEmpty(pwdId)) {
            params.put("vault_name", libraryName);
            params.put("logo_id", "1");
            if (TextUtils.isEmpty(libraryId)) {
                //创建的情况;
                requestUrl = "https://api.example/mobile/v1/public-vault/insert";
            } else {
                requestUrl = "https://api.example/mobile/v1/public-vault/update";
                params.put("vault_id", libraryId);
                params.put("del_member_list", "[]");
            }
        } else {
            requestUrl = "https://api.example/mobile/v1/reference/manage";
            params.put("vault_id", libraryId);
            params.put("pwd_id", pwdId);
            params.put("del_member_list", "[]");
        }
        // An empty selection is sent as the literal "[]", so the add list is always valid JSON.
        String usersStr = list_user.size() <= 0 ? "[]" : JsonParser.toJson(list_user);
        params.put("add_member_list", usersStr);

        PasswordPostRequest addsharemember = new PasswordPostRequest(requestUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response, String mydecodekey) {
                parseSubmitResponse((JSONObject) response, mydecodekey);
            }

            public void parseSubmitResponse(JSONObject response, String decodeKey) {
                hideLoading();
                PasswordResultBean passwordResultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if (passwordResultBean.getErr() == 200) {
                    try {
                        String result = AesUtils.decryptFromBase64(passwordResultBean.getResult(), decodeKey);
                        // The response is parsed by the same rule as the request. A vault response
                        // holds the vault and its members, and a password response holds the
                        // password's shared members.
                        if(TextUtils.isEmpty(pwdId)){
                            //库的情况；获取到vault_id;
                            LibraryBeanItem library = JsonParser.fromJson(result, LibraryBeanItem.class);
                            memberDao.saveLibraryMembers(library.getMembers(), library.getVault_id());

                            // Only a newly created vault is saved locally and returned to the
                            // caller with result code 3 under "lib". The extra display fields are
                            // set only when the save succeeds.
                            if(TextUtils.isEmpty(libraryId)){
                                    //vault 数据库存入库
                                if(libraryDao.saveLibrary(library)){
                                    library.setNoneImg(R.mipmap.bg_psd_nodata);
                                    library.setIconccPosition(DeviceUtil.getIconPosition(library.getIs_public()));
                                    library.setLibcompare(3);
                                    setResult(3, new Intent().putExtra("lib", library));
                                }
                            }
                            finish();
                        }else{
                            ListPsdBean psdbean = JsonParser.fromJson(result, ListPsdBean.class);
                            memberDao.savePasswordMembers(psdbean.getShared_members(), pwdId);
                            // The refresh event carries the list position from the intent, which
                            // is -1 when the caller gave none.
                            if(fromSource!=null){
                                EventBus.getDefault().post(new Event_refresh().setPosition(position));
                            }
                            finish();
                        }
                    } catch (Exception e) {
                        showToastRes(R.string.decrypt_error);
                    }

                } else {
                    showToast(ErrorMessages.errorMessages.get(passwordResultBean.getErr()+""));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(addsharemember);
    }


    /**
     * Action 1 deselects and action 2 selects. The count message is skipped while searching,
     * because the finish label then shows the close text; onSearchCancel sends it afterwards.
     */
    @Override
    public void onContactAction(List<ContactsBean> contacts, int position, int action ) {

        ContactsBean contactsBean = contacts.get(position);
        switch (action) {
            case 1:
                // 取消选中；
                if (!searchView.isSearching()) {
                    activityHandler.sendEmptyMessage(1);
                }
                selectedContacts.remove(contactsBean);
                // Manually added users ("0") leave the list completely. Address-book or server
                // entries ("1") fall back to unselected type 2 and stay listed.
                if ("0".equals(contactsBean.getIs_search_contacts())) {
                    contactsAdapter.removeContact(position);
                    allContacts.remove(contactsBean);
                } else {
                    contactsBean.setType(2);
                    contactsAdapter.sortContacts();
                }
                break;
            case 2:
                // 选中；
                if (!searchView.isSearching()) {
                    activityHandler.sendEmptyMessage(1);
                }
                contactsBean.setType(1);
                selectedContacts.add(contactsBean);
                contactsAdapter.sortContacts();
                break;
            case 3:
                // 短信邀请；
                sendSmsInvite(contactsBean.getUsername());
                break;
            default:
                break;
        }

    }

    /**
     * Opens the default SMS app addressed to the contact's username, which holds the code-prefixed
     * number, with the invite text already filled in.
     */
    public void sendSmsInvite(String phoneNumber) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        smsIntent.putExtra("sms_body", getResources().getString(R.string.sms_send));
        startActivity(smsIntent);
    }

    /**
     * Caps the shown count. For example, 150 selected shows "(99+)", 5 shows "(5)", and 0 shows
     * the bare label.
     */
    @Override
    public void onActivityMessage(Activity activity, Message msg) {
        switch (msg.what) {
            case 1:
                int nub = selectedContacts.size();
                if (nub > 99) {
                    nub = 99;
                    finishText.setText(getResources().getString(R.string.add_password_commit) + "(" + nub + "+)");
                } else if (nub == 0) {
                    finishText.setText(getResources().getString(R.string.add_password_commit));
                } else {
                    finishText.setText(getResources().getString(R.string.add_password_commit) + "(" + nub + ")");
                }
                break;
            default:
                break;
        }

    }

    /**
     * The country screen reports success through result code 100 with the new code under "code".
     * The request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100 && data != null) {
            countryCode = data.getStringExtra("code");
            countryCodeText.setText(countryCode);
            countryBanner.setImageDrawable(getCountryBean(countryCode).jack);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 从游标中读取电话号码、姓名
     */
    private class ContactsQueryHandler extends AsyncQueryHandler {

        /**
         * AsyncQueryHandler runs the query off the main thread and delivers onQueryComplete on the
         * thread that created the handler, here the UI thread.
         */
        public ContactsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // The cursor may be null when the query fails. readContacts returns early in that
            // case, and the loading indicator stays visible.
            readContacts(cursor);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions helper routes the result to one of the granted, denied or
        // never-ask-again callbacks below.
        MemberAddPermissions.handleContactsPermissionResult(this, requestCode, grantResults);
    }

    public void onContactsPermissionGranted() {
        queryContacts();

    }

    /**
     * request.proceed() continues the permission request and request.cancel() cancels it. This is
     * wired through the dialog below.
     */
    public void showContactsRationale(PermissionRequest request) {
        // The dialog cannot be dismissed without a choice, so the pending request is always either
        // proceeded or cancelled.
        showPermissionDialog(R.string.permission_get_contacts, request);
    }

    public void onContactsPermissionDenied() {

    }

    public void onContactsNeverAskAgain() {

    }

    private void showPermissionDialog(int messageResId, final PermissionRequest request) {
        new android.support.v7.app.AlertDialog.Builder(this).setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false).setMessage(messageResId).show();

    }

    // 控件搜索状态处理；

    @Override
    public void onSearchStart() {
        // The current list is captured and blurred into the background image before the list is
        // cleared, so search results appear over a blurred copy of the list.
        Bitmap bi = DeviceUtil.captureView(dataLayout);
        new BlurTask(searchBackground).execute(bi);
        contactsAdapter.clearContacts();
        recyclerView.setBackgroundColor(0);
        recyclerView.setSearch(true);
        addLayout.setVisibility(View.GONE);
        finishText.setText(R.string.member_search_close);
    }

    /**
     * Restores the normal layout, recomputes the finish label from the selection, and rebuilds the
     * list from allContacts.
     */
    @Override
    public void onSearchCancel() {
        searchBackground.setImageBitmap(null);
        addLayout.setVisibility(View.VISIBLE);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.new_bgcolor));
        recyclerView.setSearch(false);
        activityHandler.sendEmptyMessage(1);
        refreshList();
    }

    @Override
    public void onQueryChanged(String queryString) {
        // Guards against the query callback arriving before initData has created the list.
        if (displayedContacts == null) {
            return;
        }
        // An empty query during search shows no results rather than the whole list.
        if (TextUtils.isEmpty(queryString)) {
            if (searchView.isSearching()) {
                contactsAdapter.clearContacts();
            }
        } else {
            List<ContactsBean> sresults = searchContacts(queryString);
            contactsAdapter.setContacts(sresults);
        }
    }

    /**
     * Case-insensitive substring match on username, address-book name, then nickname. The continue
     * statements stop a contact that matches several fields from being added more than once.
     * Results keep the order of displayedContacts.
     */
    private List<ContactsBean> searchContacts(String queryString) {

        List<ContactsBean> all = new ArrayList<>();
        for (ContactsBean contact : displayedContacts) {
            String username = contact.getUsername();
            String contactname = contact.getContacts_name();
            String nikename = contact.getNickname();

            queryString = queryString.toLowerCase();

            if (username != null) {
                if (username.toLowerCase().contains(queryString)) {
                    all.add(contact);
                    continue;
                }
            }

            if (contactname != null) {
                if (contactname.toLowerCase().contains(queryString)) {
                    all.add(contact);
                    continue;
                }
            }

            if (nikename != null) {
                if (nikename.toLowerCase().contains(queryString)) {
                    all.add(contact);
                }
            }

        }
        return all;
    }
}
