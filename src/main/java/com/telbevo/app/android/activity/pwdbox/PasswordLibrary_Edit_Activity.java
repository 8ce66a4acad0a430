/*
 * Lets the user rename one password library, loaded from the local database by the id in the
 * launching intent, or delete it when its default flag is "0". initData loads the library and
 * requests finish when no row matches. initViews fills the name field and then attaches the
 * watcher that drives the clear button and the submit text color. Renaming and deleting each post
 * to a private or shared endpoint, chosen by the library's public flag. On success the local
 * database is changed and the caller gets back the list position: RESULT_OK with the new name for
 * a rename, result code 3 for a delete.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.DrawclickEdittext;
import com.telbevo.app.android.weight.LineLinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordLibrary_Edit_Activity extends BaseActivity
{

    /**
     * Read once in initData and written again only after the server confirms an update or delete.
     */
    private LibraryDao libraryDao;

    /**
     * Resolves the user id that every request sends, looked up from the username kept in
     * AppPreferences.
     */
    private TelbevoDao userDao;

    /**
     * The library being edited; the views, both requests and the delete callback all read its id
     * and flags.
     */
    private LibraryBeanItem library;

    private DrawclickEdittext nameInput;

    private ImageButton clearButton;

    private LineLinearLayout deleteLayout;

    /**
     * List position supplied by the caller, -1 when the extra is missing; it is echoed back
     * unchanged in both result intents so the caller can update that row.
     */
    private int position;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_password_library_edit;
    }

    @Override
    protected void initData()
    {
        libraryDao = new LibraryDao();
        userDao = new TelbevoDao();
        String libraryId = getIntent().getStringExtra("libraryId");
        position = getIntent().getIntExtra("position", -1);
        // A missing or unknown id yields null here, and the activity then finishes instead of
        // editing.
        library = libraryDao.getLibrary(libraryId);
        if (library == null)
        {
            finish();
        }
    }

    @Override
    protected void initViews()
    {
        setLeftTitle(0, R.string.cancel);
        setLeftTitleRes(0, R.string.submit);
        nameInput = (DrawclickEdittext) findViewById(R.id.passwordlibrary_edit_name);
        clearButton = (ImageButton) findViewById(R.id.passwordlibrary_edit_del);
        clearButton.setOnClickListener(this);
        // only non-default libraries can be deleted
        if ("0".equals(library.getIs_default()))
        {
            deleteLayout = (LineLinearLayout) findViewById(R.id.passwordlibrary_edit_delete);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
        }
        // The text is set before the watcher is attached, so filling in the current name does not
        // run onTextChanged; the initial clear-button and color state comes from the layout.
        nameInput.setText(library.getVault_name());
        nameInput.addTextChangedListener(nameWatcher);
    }

    /**
     * Reacts to each edit of the name: an empty name greys the submit text and hides the clear
     * button, any other text whitens it and shows the button.
     */
    TextWatcher nameWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The submit text is greyed while the name is empty; submitLibraryEdit still checks for
            // emptiness because the color does not disable the click.
            if (StringUtils.isEmpty(s.toString()))
            {
                setRightTextColor(R.color.new_gray2);
                clearButton.setVisibility(View.GONE);
            } else
            {
                setRightTextColor(R.color.new_white);
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    @Override
    protected void onViewClick(View v)
    {
        switch (v.getId())
        {
        case R.id.activity_title_left:
            finish();
            break;
        case R.id.activity_title_right:
            submitLibraryEdit();
            break;
        case R.id.passwordlibrary_edit_del:
            // Clearing the field goes through the watcher, which then hides this button and greys
            // the submit text.
            nameInput.setText("");
            break;
        case R.id.passwordlibrary_edit_delete:
            // Deletion is only reachable from the row made visible in initViews, so a confirmation
            // dialog is shown first and nothing is sent unless the user confirms.
            DialogHelper.showTwoButtonDialog(this, getResources().getString(R.string.dialog_cancle), getResources().getString(R.string.delete),
                    getResources().getString(R.string.deldialog_libtitle), getResources().getString(R.string.deldialog_libcontext),
                    true, new DialogHelper.DialogCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            requestDeleteLibrary();
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
            break;
        }
    }

    /**
     * Checks that the name is not empty, builds the form parameters and queues one update request;
     * the loading indicator stays up until one of the callbacks hides it.
     */
    private void submitLibraryEdit()
    {

        String names = nameInput.getText().toString();
        if (TextUtils.isEmpty(names))
        {
            showToastRes(R.string.password_name_hint);
        } else
        {
            showLoading();
            final Map<String, String> params = new HashMap<String, String>();
            // The user id is found through the username stored in preferences, not kept in this
            // activity.
            params.put("user_id", userDao.getUserIdByUsername(AppPreferences.getInstance().getData5()));
            params.put("vault_id", library.getVault_id());
            params.put("vault_name", names);
            params.put("logo_id", "1");
            String url;
            // "1" marks a private library, anything else a shared one
            if ("1".equals(library.getIs_public()))
            {
                url = "https://vault.yangcong.com/mobile/v1/private-vault/update";
            } else
            {
                url = "https://vault.yangcong.com/mobile/v1/public-vault/update";
                // Only the shared endpoint gets member lists; both are sent as the literal "{}".
                params.put("del_member_list", "{}");
                params.put("add_member_list", "{}");
            }

            // The listener receives the decode key along with the JSON body; an err of 200 means
            // success and any other value is an error code.
            PasswordPostRequest requestForPassword = new PasswordPostRequest(url, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response, String mydecodekey)
                {
                    PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                    if (resultBean.getErr() == 200)
                    {
                        // The result field is Base64 AES data decrypted with the key from this
                        // response, and the parsed library replaces the local row.
                        String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                        Logger.error(result);
                        LibraryBeanItem lib = JsonParser.fromJson(result, LibraryBeanItem.class);
                        libraryDao.updateLibrary(lib);
                        showToastRes(R.string.alert_success);
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        // The name sent back is the one the server returned, not the text typed in
                        // the field.
                        intent.putExtra("name", lib.getVault_name());
                        setResult(RESULT_OK, intent);
                        hideLoading();
                        finish();

                    } else
                    {
                        hideLoading();
                        // Error codes are looked up in ErrorMessages by their string form; for
                        // example, err 500 reads the entry under "500".
                        showToast(ErrorMessages.errorMessages.get(""+resultBean.getErr()));
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Network or transport failures end here; local data and the activity stay as
                    // they were.
                    hideLoading();
                    ErrorToaster.showError(error);
                }
            }, params);

            RequestManager.getInstance(this).getRequestQueue().add(requestForPassword);
        }
    }

    /**
     * Deletes the library on the server with the same private or shared endpoint choice as the
     * rename, but without member lists.
     */
    private void requestDeleteLibrary()
    {
        showLoading();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userDao.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        params.put("vault_id", library.getVault_id());
        String url;
        if ("1".equals(library.getIs_public()))
        {
            url = "https://vault.yangcong.com/mobile/v1/private-vault/delete";
        } else
        {
            url = "https://vault.yangcong.com/mobile/v1/public-vault/delete";
        }
        PasswordPostRequest requestForPassword = new PasswordPostRequest(url, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response, String mydecodekey)
            {
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                if (resultBean.getErr() == 200)
                {
                    String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                    Logger.error(result);
                    // Local removal, the result and finish happen only when the default flag is
                    // "0", the same test that made the delete row visible.
                    if ("0".equals(library.getIs_default()))
                    {
                        libraryDao.deleteLibrary(library.getVault_id());
                        showToastRes(R.string.delete_success);
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        // Result code 3 lets the caller tell a deletion apart from the RESULT_OK
                        // of a rename.
                        setResult(3, intent);
                        hideLoading();
                        finish();
                    }
                } else
                {
                    hideLoading();
                    showToast(ErrorMessages.errorMessages.get(""+resultBean.getErr()));
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(this).getRequestQueue().add(requestForPassword);
    }
}
