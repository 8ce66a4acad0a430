/*
 * Edits one stored password entry and saves or deletes it on the server. initData looks up the
 * entry by the "pwd_id" intent extra, and initViews fills the form through showPasswordDetail. URL
 * rows sit in urlContainer, and each row carries the server id of its URL, or an empty id when it
 * was added on this screen. Ids of removed rows build up in deletedUrlIds for the life of the
 * screen, so submitChanges can send delete, update and add lists in one request. A successful save
 * or delete updates the local database, posts an EventBus event with the caller's list position,
 * and closes the screen.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.ClipboardManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.bean.PasswordUrlBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.PasswordUrlDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.dialog.PasswordDialog;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_del;
import com.telbevo.app.android.eventbus.Event_update;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.listener.StringListener;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.weight.LineLinearLayout;
import com.telbevo.app.android.weight.ListenInput;
import com.telbevo.app.android.weight.PasswordItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Password_Detail_Change_Activity extends BaseActivity implements StringListener, PasswordDialog.PasswordCallback {
    private ScrollView scrollView;
    private LineLinearLayout urlContainer, deleteLayout;
    private TextView addUrlButton, createButton;
    private ListenInput nameInput;
    private PasswordItem accountItem, passwordItem, noteItem;
    private ListPsdBean currentPassword;
    private TelbevoPasswordBiz passwordBiz;
    private ImageButton clearButton;
    private PasswordUrlDao passwordUrlBiz;
    /**
     * URLs read from the local database for this entry; each one becomes a row in
     * showPasswordDetail.
     */
    private List<PasswordUrlBean> passwordUrls;
    /**
     * deletedUrlIds keeps growing until submit; updatedUrlIds is rebuilt on every submit and kept
     * index-aligned with updatedUrls.
     */
    private List<String> deletedUrlIds, updatedUrlIds;
    private List<String> updatedUrls, addedUrls;
    private ClipboardManager clipboardManager;
    private TelbevoDao userBiz;
    /**
     * List index passed in by the caller, or -1 when absent; it is sent back unchanged in
     * Event_update and Event_del.
     */
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_detail_change;
    }

    @Override
    protected void initData() {
        userBiz = new TelbevoDao();
        passwordBiz = new TelbevoPasswordBiz();
        passwordUrlBiz = new PasswordUrlDao();

        position = getIntent().getIntExtra("position", -1);
        // The entry comes from the local database, not the server, so the form shows whatever was
        // last stored locally.
        currentPassword = passwordBiz.findPassword(getIntent().getStringExtra("pwd_id"));

        deletedUrlIds = new ArrayList<>();
        updatedUrlIds = new ArrayList<>();
        updatedUrls = new ArrayList<>();
        addedUrls = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        setLeftTitle(0, R.string.back);
        setCenterTitle(0);
        setLeftTitleRes(0, R.string.add_password_commit);
        // The right-hand title text starts gray; onResult switches it to white once the name field
        // has text.
        setRightTextColor(R.color.new_gray2);

        scrollView = (ScrollView) findViewById(R.id.activity_password_detial_change_scroll);
        urlContainer = (LineLinearLayout) findViewById(R.id.activity_password_detial_change_urls);
        addUrlButton = (TextView) findViewById(R.id.activity_password_detial_change_addurl);
        addUrlButton.setOnClickListener(this);
        nameInput = (ListenInput) findViewById(R.id.password_detail_change_netname);
        nameInput.setInputcallback(this);
        accountItem = (PasswordItem) findViewById(R.id.password_detail_change_name);
        passwordItem = (PasswordItem) findViewById(R.id.password_detail_change_pwd);
        noteItem = (PasswordItem) findViewById(R.id.password_detail_change_note);
        createButton = (TextView) findViewById(R.id.password_detial_change_create);
        createButton.setOnClickListener(this);
        deleteLayout = (LineLinearLayout) findViewById(R.id.password_detail_change_delete);
        deleteLayout.setOnClickListener(this);
        clearButton = (ImageButton) findViewById(R.id.password_detail_change_del);
        clearButton.setOnClickListener(this);

        // Runs after every view is bound, because it writes into accountItem, nameInput,
        // passwordItem, noteItem and urlContainer.
        showPasswordDetail();
    }

    /**
     * Sends the edited entry only when the name is non-empty; otherwise it hides the loading view
     * and shows the name hint. The update and add lists are cleared and rebuilt from the rows on
     * each call, so pressing submit again after a failure adds no duplicates. deletedUrlIds is not
     * rebuilt, because removed rows are no longer in the container. Example: rows with ids "7", ""
     * and "9" give update_urlid_list ["7","9"], the two matching texts in update_url_list in the
     * same order, and one entry in add_url_list.
     */
    private void submitChanges() {
        showLoading();
        String pwd_name = nameInput.getText().toString();
        String pwd_account = accountItem.getInputS();
        String pwd_password = passwordItem.getPwd();
        String pwd_notes;
        if (pwd_name.length() > 0) {
            updatedUrls.clear();
            updatedUrlIds.clear();
            addedUrls.clear();
            List<PasswordItem> items = urlContainer.getData();
            // items without an id are new urls, the rest are updates of existing ones
            for (PasswordItem item : items) {
                // An empty or null row id marks a URL the server has not seen yet.
                if (TextUtils.isEmpty(item.getPtemId())) {
                    addedUrls.add(item.getInputS());
                } else {
                    updatedUrlIds.add(item.getPtemId());
                    updatedUrls.add(item.getInputS());
                }
            }

            pwd_notes = noteItem.getInputS();

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userBiz.getUserIdByUsername(AppPreferences.getInstance().getData5()));
            params.put("vault_id", currentPassword.getVault_id());
            params.put("pwd_id", currentPassword.getPwd_id());
            params.put("pwd_name", pwd_name);
            params.put("pwd_account", pwd_account);
            // The password is encrypted with the entry's own salt; the response is decrypted with
            // decryptWithSalt using the salt the server returns.
            params.put("pwd_password", CryptoUtils.encryptWithSalt(currentPassword.getPwd_salt(), pwd_password));
            params.put("logo_id", "2");
            params.put("pwd_notes", pwd_notes);
            // An empty list is sent as the literal "[]" rather than passed through JsonParser.
            params.put("del_urlid_list", deletedUrlIds.size() <= 0 ? "[]" : JsonParser.toJson(deletedUrlIds));
            params.put("update_urlid_list", updatedUrlIds.size() <= 0 ? "[]" : JsonParser.toJson(updatedUrlIds));
            params.put("update_url_list", updatedUrls.size() <= 0 ? "[]" : JsonParser.toJson(updatedUrls));
            params.put("add_url_list", addedUrls.size() <= 0 ? "[]" : JsonParser.toJson(addedUrls));

            String url;
            // Only the string "0" picks the endpoint for an owned password; any other value, null
            // included, picks the reference endpoint.
            if ("0".equals(currentPassword.getIs_reference())) {
                url = "https://vault.api.example/mobile/v1/password/update";
            } else {
                url = "https://vault.api.example/mobile/v1/reference/update";
            }

            PasswordPostRequest requestForPassword = new PasswordPostRequest(url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response, String decodeKey) {
                            // The request hands its listener a decodeKey along with the response;
                            // that key is used to decrypt the Base64 result field.
                            handleResponse((JSONObject) response, decodeKey);
                        }

                        public void handleResponse(JSONObject response, String decodeKey) {
                            PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                            // Code 200 counts as success; any other code is turned into a string
                            // and looked up in ErrorMessages for the toast.
                            if (resultBean.getErr() == 200) {
                                try {
                                    String result = AesUtils.decryptFromBase64(resultBean.getResult(), decodeKey);
                                    ListPsdBean persons = JsonParser.fromJson(result, ListPsdBean.class);
                                    // The stored password is decrypted before updatePassword, so
                                    // the local row receives the readable value.
                                    persons.setPwd_password(CryptoUtils.decryptWithSalt(persons.getPwd_salt(), persons.getPwd_password()));
                                    // The sort letter is recomputed from the returned name, since
                                    // the name may have been edited.
                                    persons.setSortLetters(DeviceUtil.getSortLetter(persons.getPwd_name()));
                                    passwordBiz.updatePassword(persons);
                                    // The event carries both the caller's position and the updated
                                    // bean, and it is posted before finish.
                                    EventBus.getDefault().post(new Event_update().setPosition(position).setPassword(persons));
                                    hideLoading();
                                    finish();
                                } catch (Exception e) {
                                    showToastRes(R.string.decrypt_error);
                                }
                            } else {
                                showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                            }
                            hideLoading();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    ErrorToaster.showError(error);
                }
            }, params);
            RequestManager.getInstance(this).getRequestQueue().add(requestForPassword);
        } else {
            hideLoading();
            showToastRes(R.string.password_name_hint);
        }
    }

    /**
     * Does nothing when no local entry was found for the id. A null password is shown as an empty
     * string. Each stored URL becomes a row tagged with its url_id, so edits to it are sent as
     * updates. With no stored URLs, one blank row with an empty id is added instead. At four or
     * more rows the add button is hidden, which matches the limit applied in onViewClick.
     */
    private void showPasswordDetail() {
        if (currentPassword != null) {
            accountItem.setNormalText(currentPassword.getPwd_account());
            nameInput.setText(currentPassword.getPwd_name());
            passwordItem.setTextAndMode(currentPassword.getPwd_password() == null ? "" : currentPassword.getPwd_password(), false);
            nameInput.setText(currentPassword.getPwd_name());
            passwordUrls = passwordUrlBiz.queryUrls(currentPassword.getPwd_id());
            if (passwordUrls != null && passwordUrls.size() > 0) {
                int j = passwordUrls.size();
                for (int i = 0; i < j; i++) {
                    PasswordUrlBean psd = passwordUrls.get(i);
                    PasswordItem item = createUrlItem(psd.getUrl_id(), psd.getUrl());
                    urlContainer.addItem(item);
                }
                if (urlContainer.getChildCount() >= 4) {
                    addUrlButton.setVisibility(View.GONE);
                }
            } else {
                PasswordItem item = createUrlItem("", "");
                urlContainer.addItem(item);
            }
            noteItem.setNormalText(currentPassword.getPwd_notes());
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.password_detial_change_create:
                // Opens the password generator dialog; its choice comes back through
                // onPasswordSelected.
                PasswordDialog.show(this, this);
                break;
            case R.id.activity_password_detial_change_addurl:
                // addItem returns false when the container does not take the row; in that case
                // nothing scrolls and the button stays as it is.
                boolean addOk = urlContainer.addItem(createUrlItem("", ""));
                if (addOk) {
                    // Scrolls to the add button's position so the new row just above it comes into
                    // view.
                    scrollView.scrollTo(0, (int) addUrlButton.getY());
                    if (urlContainer.getChildCount() == 4) {
                        // When the fourth row appears, the add button is hidden through a Handler
                        // post delayed by 10 ms instead of right away.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addUrlButton.setVisibility(View.GONE);
                            }
                        }, 10);
                    }
                }
                break;
            case R.id.activity_title_left:
                finish();
                break;
            case R.id.activity_title_right:
                submitChanges();
                break;
            case R.id.passworditem_urldel:
                if (deletedUrlIds == null) {
                    deletedUrlIds = new ArrayList<>();
                }
                // The URL delete button sits two view levels below its PasswordItem, so the row is
                // reached through the parent's parent.
                PasswordItem item = (PasswordItem) v.getParent().getParent();
                if (item != null) {
                    urlContainer.removeView(item);
                    // After any removal the row count is below the limit again, so the add button
                    // is shown.
                    if (addUrlButton.getVisibility() == View.GONE) {
                        addUrlButton.setVisibility(View.VISIBLE);
                    }
                    // The row's id is queued for del_urlid_list on the next submit; only a null id
                    // is skipped.
                    if (item.getPtemId() != null) {
                        deletedUrlIds.add(item.getPtemId());
                    }
                }
                break;
            case R.id.password_detail_change_del:
                nameInput.setText("");
                break;
            case R.id.password_detail_change_delete:
                // The loading view shown here is hidden by the delete request's callbacks.
                showLoading();
                if ("0".equals(currentPassword.getIs_reference())) {// 0自己的 1他人共享来的
                    deletePassword(currentPassword.getPwd_id(), currentPassword.getVault_id());
                } else {
                    deleteReference(currentPassword.getPwd_id(), currentPassword.getVault_id());
                }
                break;
        }
    }

    /**
     * 删除密码(自己)
     */
    private void deletePassword(String password_id, String lib_id) {
        // Sends the user, vault and entry ids to the delete endpoint for owned passwords. On
        // success it passes the returned is_delete value, entry id and vault id to updateDelete,
        // posts Event_del with the caller's position, and closes the screen.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userBiz.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        params.put("vault_id", lib_id);
        params.put("pwd_id", password_id);

        PasswordPostRequest delpassword = new PasswordPostRequest("https://vault.api.example/mobile/v1/password/delete",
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
                                ListPsdBean psdBean = JsonParser.fromJson(result, ListPsdBean.class);
                                // is_delete is turned into a string by concatenation, whatever
                                // type the bean uses for it.
                                passwordBiz.updateDelete("" + psdBean.getIs_delete(), psdBean.getPwd_id(), psdBean.getVault_id());
                                EventBus.getDefault().post(new Event_del().setPosition(position));
                                hideLoading();
                                finish();
                            } catch (Exception e) {
                                showToastRes(R.string.decrypt_error);
                            }
                        } else {
                            showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
                        }
                        hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows the error; the entry and the screen are
                // left unchanged.
                ErrorToaster.showError(error);
                hideLoading();
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(delpassword);
    }

    /**
     * 删除密码(共享来的)
     */
    private void deleteReference(String password_id, String lib_id) {
        // Works like deletePassword but calls the reference delete endpoint; it is reached when
        // is_reference is not "0".
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userBiz.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        params.put("vault_id", lib_id);
        params.put("pwd_id", password_id);

        PasswordPostRequest delpassword = new PasswordPostRequest("https://vault.api.example/mobile/v1/reference/delete",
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
                                ListPsdBean psdBean = JsonParser.fromJson(result, ListPsdBean.class);
                                // The same local update as in deletePassword, using the vault and
                                // entry ids returned by the server.
                                passwordBiz.updateDelete("" + psdBean.getIs_delete(), psdBean.getPwd_id(), psdBean.getVault_id());
                                EventBus.getDefault().post(new Event_del().setPosition(position));
                                hideLoading();
                                finish();
                            } catch (Exception e) {
                                showToastRes(R.string.decrypt_error);
                            }
                        } else {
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
        RequestManager.getInstance(this).getRequestQueue().add(delpassword);
    }

    /**
     * Builds one editable URL row. An empty id marks a new URL for submitChanges, and a non-empty
     * id marks an existing one. The activity is set as the row's listener, and rebuildViews runs
     * after all the setters.
     */
    private PasswordItem createUrlItem(String id, String url) {
        PasswordItem item = new PasswordItem(this, true, true);
        item.setCan_write(true);
        item.setInput_hint(getString(R.string.password_url_hint));
        item.setItem_name(getString(R.string.password_url));
        item.setNormalText(url);
        item.setPtemId(id);
        item.setListener(this);
        item.rebuildViews();
        return item;
    }

    /**
     * The generated password is copied to the clipboard and placed in the password field; it is
     * saved only when the user submits.
     */
    @Override
    public void onPasswordSelected(String result) {
        copyToClipboard(result);
        showToastRes(R.string.password_copy_ready);
        passwordItem.setTextAndMode(result, false);
    }

    private void copyToClipboard(String content) {
        // The clipboard service is fetched on first use and reused after that.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService("clipboard");
        }
        clipboardManager.setText(content);
    }

    @Override
    public void onResult(String text) {
        if (TextUtils.isEmpty(text)) {
            if (clearButton.getVisibility() == View.VISIBLE) {
                clearButton.setVisibility(View.GONE);
            }
            setRightTextColor(R.color.new_gray2);
        } else {
            if (clearButton.getVisibility() == View.GONE) {
                clearButton.setVisibility(View.VISIBLE);
            }
            setRightTextColor(R.color.new_white);
        }
    }
}
