/*
 * Creates a new password vault from a name the user types. The "key" extra picks the kind:
 * "person" posts the name to the server as a private vault, saves the decrypted reply locally and
 * returns it to the caller. Any other value opens MemberAddActivity to choose members for a shared
 * vault and passes that screen's result back. The submit title turns white and a clear button
 * appears only while the name field has text.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.listener.StringListener;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.weight.ListenInput;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordLibrary_Add_Activity extends BaseActivity implements StringListener {
    private ListenInput nameInput;
    private ImageButton clearButton;
    /**
     * False unless the "key" extra is "person", so an unrecognised key follows the shared-vault
     * path.
     */
    private boolean isPersonal;
    private String libraryType;
    private TelbevoDao userDao;
    private LibraryDao libraryDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_library_add;
    }

    @Override
    protected void initData() {
        libraryType = getIntent().getStringExtra("key");
        userDao = new TelbevoDao();
        libraryDao = new LibraryDao();
        switch (libraryType) {
            case "person":
                isPersonal = true;
                break;
            case "share":
                isPersonal = false;
                break;
            default:
                break;
        }

    }

    @Override
    protected void initViews() {
        setLeftTitle(0, R.string.cancel);
        setLeftTitleRes(0, R.string.submit);
        setRightTextColor(R.color.new_gray2);
        if (isPersonal) {
            setCenterTitle(R.string.passwordlibrary_addperson);
        } else {
            setCenterTitle(R.string.passwordlibrary_addshare);
        }
        nameInput = (ListenInput) findViewById(R.id.passwordlibrary_name);
        nameInput.setInputcallback(this);
        clearButton = (ImageButton) findViewById(R.id.passwordlibrary_del);
        clearButton.setOnClickListener(this);

    }

    private void submitLibrary() {
        String libraryNames = nameInput.getText().toString();
        if (isPersonal) {
            showLoading();
            Map<String, String> params = new HashMap<String, String>();
            // The request carries the current user's id, looked up from the value returned by
            // AppPreferences.getData5(), plus the typed name and a fixed logo id of "1".
            params.put("user_id", userDao.getUserId(AppPreferences.getInstance().getData5()));
            params.put("vault_name", libraryNames);
            params.put("logo_id", "1");
            PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.pwdbox.example/mobile/v1/private-vault/insert",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response, String mydecodekey) {
                            PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                            // On err 200 the result is decrypted with the key the request passes
                            // to the listener and parsed into a LibraryBeanItem.
                            if (resultBean.getErr() == 200) {
                                try {
                                    String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                    LibraryBeanItem person = LibraryBeanItem.objectFromData(result);
                                    person.setLibcompare(2);
                                    // The vault is returned with RESULT_OK only if the local save
                                    // succeeds. The activity finishes either way, so after a
                                    // failed save the caller gets the default canceled result.
                                    if (libraryDao.saveLibrary(person)) {
                                        Intent intent = new Intent();
                                        person.setIconccPosition(DeviceUtil.getIconPosition(person.getIs_public()));
                                        intent.putExtra("lib", person);
                                        setResult(RESULT_OK, intent);
                                    }
                                    hideLoading();
                                    finish();
                                } catch (Exception e1) {
                                    // A decrypt or parse failure only shows a toast and keeps the
                                    // screen open, so the user can submit again.
                                    showToastRes(R.string.decrypt_error);
                                }
                            } else {
                                showToast(ErrorMessages.errorMessages.get(resultBean.getErr() + ""));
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
        } else {
            // The shared path sends no request from this screen. The name goes to
            // MemberAddActivity with request code 1, and the created vault comes back through
            // onActivityResult.
            Bundle addMembers = new Bundle();
            addMembers.putString("lib_name", libraryNames);
            startPageWithBundleForCode(MemberAddActivity.class, addMembers, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 is treated as a created shared vault, and its "lib" extra is passed on to
        // this screen's caller with RESULT_OK. The request code is not checked, and any other
        // result code leaves the screen open.
        switch (resultCode) {
            case 3:
                Intent intent = new Intent();
                intent.putExtra("lib", data.getSerializableExtra("lib"));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.passwordlibrary_del:
                nameInput.setText("");
                break;
            case R.id.activity_title_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.activity_title_right:
                // An empty name is refused with a toast; a name made only of spaces still passes
                // this check.
                if (!TextUtils.isEmpty(nameInput.getText())) {
                    submitLibrary();
                } else {
                    showToastRes(R.string.input_psd_name);
                }
                break;
            default:
                break;
        }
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
