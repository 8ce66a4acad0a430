/*
 * Moves one password entry into another vault. initData looks up the entry by the "pwd_id" intent
 * extra and loads every vault except the entry's current one. initViews adds one LibraryItem per
 * vault to the container and the radio group, so each row's position equals its index in
 * libraries. Tapping a row or changing the radio selection calls selectLibrary, which sends a move
 * request for the vault at that index. On success the local vault id is updated, Event_move
 * carries the caller's position and the returned entry, and the screen closes.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_move;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.weight.LibraryItem;
import com.telbevo.app.android.weight.LineLinearLayout;
import com.telbevo.app.android.weight.MyRadioGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Password_Move_Activity extends BaseActivity implements LibraryItem.LibraryItemListener, MyRadioGroup.CheckListener {

    private TelbevoPasswordBiz passwordBiz;
    private ListPsdBean currentPassword;
    private List<LibraryBeanItem> libraries;
    private LibraryDao libraryBiz;
    private LineLinearLayout itemContainer;
    /**
     * Set to the row at the chosen position in selectLibrary.
     */
    private LibraryItem selectedItem;
    private TelbevoDao userBiz;
    private MyRadioGroup radioGroup;
    /**
     * Position given to the next added row; it equals the number of rows added so far, which keeps
     * positions aligned with indexes in libraries.
     */
    private int itemCount = 0;
    /**
     * Caller's list index, or -1 when absent; it is returned in Event_move.
     */
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_move;
    }

    @Override
    protected void initData() {
        userBiz = new TelbevoDao();
        libraryBiz = new LibraryDao();
        passwordBiz = new TelbevoPasswordBiz();
        String pwd_id = getIntent().getStringExtra("pwd_id");
        position = getIntent().getIntExtra("position", -1);
        currentPassword = passwordBiz.findPassword(pwd_id);
        libraries = new ArrayList<>();
        // The list returned by getOtherLibraries replaces the empty list created on the line
        // above.
        libraries = libraryBiz.getOtherLibraries(currentPassword.getVault_id());
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.password_moveto);
        setLeftTitleRes(0, 0);
        radioGroup = (MyRadioGroup) findViewById(R.id.password_move_group);
        radioGroup.setOnCheckedChangeListener(this);
        itemContainer = (LineLinearLayout) findViewById(R.id.password_move_layout);
        int j = libraries.size();
        for (int i = 0; i < j; i++) {
            LibraryBeanItem beanItem = libraries.get(i);
            addLibraryItem(beanItem);
        }
    }

    /**
     * Picks the icon from is_public: "2" gives the shared icon, while "1" and any other value give
     * the personal icon.
     */
    private void addLibraryItem(LibraryBeanItem bean) {
        int imgId = R.mipmap.library_person;
        switch (bean.getIs_public()) {
            case "1":
                imgId = R.mipmap.library_person;
                break;
            case "2":
                imgId = R.mipmap.library_share;
                break;
        }
        LibraryItem item = new LibraryItem(this, 0);
        item.setItemListener(this);
        item.setNameAndIcon(bean.getVault_name(), imgId);
        // Stores the position before itemCount is incremented, so the first row gets 0.
        item.setPosition(itemCount);
        item.rebuildViews();
        itemContainer.addItem(item);
        itemCount++;
        // Also registered with the radio group, so a check reports the same position as a click.
        radioGroup.addRadioItem(radioGroup, item);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_left:
                finish();
                break;
        }
    }

    /**
     * Sends the user id, the entry id, the entry's current vault as the source, and the chosen
     * vault as the destination. The result is decrypted with the key handed to the listener.
     * Locally, only the entry's vault id is changed through updatePasswordLibrary; the sort letter
     * is set on the bean carried by the event.
     */
    private void moveToLibrary(LibraryBeanItem beanItem) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userBiz.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        params.put("pwd_id", currentPassword.getPwd_id());
        params.put("src_vault_id", currentPassword.getVault_id());
        params.put("dst_vault_id", beanItem.getVault_id());

        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.api.example/mobile/v1/password/move",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response, String decodeKey) {
                        handleResponse((JSONObject) response, decodeKey);
                    }

                    public void handleResponse(JSONObject response, String decodeKey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), decodeKey);
                                ListPsdBean person = JsonParser.fromJson(result, ListPsdBean.class);
                                person.setSortLetters(DeviceUtil.getSortLetter(person.getPwd_name()));
                                passwordBiz.updatePasswordLibrary(person.getPwd_id(), person.getVault_id());
                                hideLoading();
                                EventBus.getDefault().post(new Event_move().setPosition(position).setPassword(person));
                                finish();
                            } catch (Exception e) {
                                showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            // A non-200 code shows its mapped message and leaves the screen open,
                            // so another vault can be chosen.
                            showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                        hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                hideLoading();
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(requestForPassword);
    }

    /**
     * Checks the position against the row count and the libraries size separately; for each check,
     * a position past the end is ignored. Example: with three vaults, position 3 selects no row
     * and sends no request. Each valid call sends one move request.
     */
    private void selectLibrary(int position) {
        if (position <= itemContainer.getChildCount() - 1) {
            selectedItem = (LibraryItem) itemContainer.getChildAt(position);
        }

        if (position <= libraries.size() - 1) {
            LibraryBeanItem beanItem = libraries.get(position);
            moveToLibrary(beanItem);
        }
    }

    @Override
    public void onItemClick(int position, boolean isChecked, LibraryItem.LibraryClickItemtype itemtype) {
        switch (itemtype) {
            case CLICK:
                if (position <= itemContainer.getChildCount() - 1) {
                    radioGroup.setCheckWithoutNotif(position);
                }
                selectLibrary(position);
                break;
        }
    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        Logger.error(checkedId + "");
        selectLibrary(checkedId);
    }
}
