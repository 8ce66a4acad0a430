/*
 * Shows and edits one stored one-time-password account, identified by the getGid extra, in either
 * a read-only detail mode (type 1) or an editable mode (type 0, the default). initData reads the
 * extras, initViews sets the titles and field state for editType, and loadAccount fills both
 * fields from AccountDb and keeps the stored values so they can be compared on submit. The right
 * title button either switches detail mode into edit mode in place or sends an encrypted update
 * request. The delete row asks for confirmation and then sends an encrypted delete request. After
 * a response is parsed, both requests update AccountDb, post a "refresh" StringEvent on the
 * default EventBus and close the screen.
 */
package com.telbevo.app.android.activity.otp;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.eventbus.StringEvent;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.HttpConfig;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.DependencyInjector;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditGotpActivity extends BaseActivity {

    /**
     * 0 is edit mode and 1 is detail mode; any other value matches no case in the switches below,
     * so the fields stay in their layout state and are never loaded.
     */
    private int editType = 0;

    private EditText appNameEdit, userNameEdit;

    /**
     * Filled by loadAccount. originalAppName and originalUserName are compared with the field text
     * on submit, and topValue is sent back as top and written to AccountDb again on success.
     */
    private String gid, originalAppName, originalUserName, originalExtra, topValue;

    /**
     * Sent as pchange and achange; both are recomputed from the field text just before submitEdit
     * runs.
     */
    private int pnameChanged, anameChanged;

    private LinearLayout deleteLayout;

    private AccountDb accountDb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_gotp;
    }

    @Override
    protected void initData() {
        accountDb = DependencyInjector.getAccountDb();
        // getExtras() must be non-null here. The gid itself may still be missing, which
        // loadAccount handles by closing the screen.
        gid = getIntent().getExtras().getString("getGid");
        // A missing type extra falls back to 0, so the screen opens in edit mode.
        editType = getIntent().getExtras().getInt("type", 0);
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        // Depends on editType, which initData has already read from the extras.
        applyEditTitle();
        appNameEdit = (EditText) findViewById(R.id.et_app_name);
        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        deleteLayout = (LinearLayout) findViewById(R.id.del_otp_layout);
        deleteLayout.setOnClickListener(this);
        applyEditMode();
    }

    /**
     * Both modes reload the account. Switching from detail to edit mode therefore also resets both
     * fields to the values stored in AccountDb.
     */
    private void applyEditMode() {
        switch (editType) {
            case 0:
                appNameEdit.setEnabled(true);
                userNameEdit.setEnabled(true);
                deleteLayout.setVisibility(View.VISIBLE);
                loadAccount();
                break;
            case 1:
                appNameEdit.setEnabled(false);
                userNameEdit.setEnabled(false);
                deleteLayout.setVisibility(View.GONE);
                loadAccount();
                break;
        }
    }

    /**
     * Sets the center title and the title button text for the mode: submit in edit mode, and write
     * in detail mode, where pressing it switches to edit mode.
     */
    private void applyEditTitle() {
        switch (editType) {
            case 0:
                setCenterTitle(R.string.otp_edit_title);
                setLeftTitleRes(0, R.string.submit);
                break;
            case 1:
                setCenterTitle(R.string.otp_detail_title);
                setLeftTitleRes(0, R.string.write);
                break;
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.del_otp_layout:
                // The account is deleted only after the user confirms. Cancel does nothing and the
                // screen stays open.
                DialogHelper.showTwoButtonDialog(this, getResources().getString(R.string.dialog_cancle), getResources().getString(R.string.delete), getResources().getString(R.string.deldialog_title), getResources().getString(R.string.deldialog_context), true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        deleteAccount(gid);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.activity_title_left:
                finish();
                break;
            case R.id.activity_title_right:
                switch (editType) {
                    case 0:
                        // the change flags are 1 when the text equals the stored value
                        if (appNameEdit.getText().toString().equals(originalAppName)) {
                            pnameChanged = 1;
                        } else {
                            pnameChanged = 0;
                        }
                        if (userNameEdit.getText().toString().equals(originalUserName)) {
                            anameChanged = 1;
                        } else {
                            anameChanged = 0;
                        }
                        submitEdit();
                        break;
                    case 1:
                        // Setting editType to 0 first makes both calls take their edit branch,
                        // which enables the fields, shows the delete row and reloads the stored
                        // values.
                        editType = 0;
                        applyEditTitle();
                        applyEditMode();
                        break;
                }
                break;
        }
    }

    /**
     * An empty gid, or any exception while reading AccountDb, closes the screen instead of showing
     * partly filled fields.
     */
    private void loadAccount() {
        try {
            if (StringUtils.isNotEmpty(gid)) {
                originalAppName = accountDb.getAppName(gid);
                originalUserName = accountDb.getUserName(gid);
                originalExtra = accountDb.getExtra(gid);
                topValue = accountDb.getTopValue(gid);
                appNameEdit.setText(originalAppName);
                userNameEdit.setText(originalUserName);
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Builds the update from the session values in AppPreferences, the current field text and the
     * two change flags. tchange is always "1", tags is always empty, and top carries the stored
     * value unchanged.
     */
    private void submitEdit() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("gid", gid);
        params.put("aname", userNameEdit.getText().toString());
        params.put("achange", anameChanged + "");
        params.put("pname", appNameEdit.getText().toString());
        params.put("pchange", pnameChanged + "");
        params.put("sceret", AppConstants.secretKey);
        params.put("top", topValue);
        params.put("tchange", "1");
        params.put("tags", "");
        // The update target comes from the URL set held by the application object.
        String updateKey = ((BaseApplication) getApplicationContext()).getUrls().getUpdate_Key();
        EncryptedSignedRequest request = new EncryptedSignedRequest(updateKey,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String updateKey) {
                        hideLoading();
                        RegistUserBean registresponse = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                        // A flag of "0" means success: the local record gets the field text as
                        // read when the response arrives, plus the earlier topValue. An error_code
                        // of "24" removes the local record, and any other code shows the message
                        // mapped in ErrorMessages.
                        if (registresponse != null && registresponse.flag != null && registresponse.flag.equals("0")) {
                            accountDb.update(appNameEdit.getText().toString(), userNameEdit.getText().toString(), gid, topValue, "");
                        } else if (registresponse.error_code.equals("24")) {
                            accountDb.delete(gid);
                            showToastRes(R.string.data_del);
                        } else {
                            showToast(ErrorMessages.errorMessages.get(registresponse.error_code));
                        }
                        // This runs after any of the three branches, so listeners reload their
                        // lists and the screen closes whatever the server answered.
                        StringEvent strEvent = new StringEvent();
                        strEvent.type = BaseEvent.Type.STRING_EVENT;
                        strEvent.value = "refresh";
                        EventBus.getDefault().post(strEvent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // On a network error the screen stays open and nothing local changes, so the user
                // can retry.
                ErrorToaster.showError(error);
            }
        }, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Sends only the token, username, gid and secret. The gid parameter is the same field value
     * the dialog passes in.
     */
    private void deleteAccount(final String gid) {
        showLoading();
        HttpConfig.initialize();
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("gid", gid);
        params.put("sceret", AppConstants.secretKey);

        String deleteKey = ((BaseApplication) getApplicationContext()).getUrls().getDelete_Key();
        EncryptedSignedRequest deleteRequest = new EncryptedSignedRequest(deleteKey, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String deleteKey) {
                hideLoading();
                RegistUserBean deleteResponse = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Success and error_code "24" are handled alike: the local record is removed and a
                // success toast is shown, so an entry the server no longer has is still cleared on
                // the device.
                if (deleteResponse.flag.equals("0") || deleteResponse.error_code.equals("24")) {
                    accountDb.delete(gid);
                    showToastRes(R.string.delete_success);
                } else {
                    showToast(ErrorMessages.errorMessages.get(deleteResponse.error_code));
                }
                // As in submitEdit, the refresh event and finish follow every parsed response,
                // including failures.
                StringEvent strEvent = new StringEvent();
                strEvent.type = BaseEvent.Type.STRING_EVENT;
                strEvent.value = "refresh";
                EventBus.getDefault().post(strEvent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        deleteRequest.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(deleteRequest);
    }
}
