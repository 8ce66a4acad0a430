/*
 * Creates a new password entry and saves it to a library. The name field reports each change
 * through the StringListener callback, which toggles the clear button and the submit color. URL
 * rows can be added up to a limit and removed, and a generator dialog can fill and copy the
 * password. Submit checks field lengths, turns the URL rows into JSON and encrypts the password
 * with a fresh salt before posting it to the insert endpoint. The server's copy is then decrypted,
 * stored locally and posted on EventBus as Event_add before the activity finishes.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.ClipboardManager;
import android.content.Context;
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
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.dialog.PasswordDialog;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_add;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.listener.StringListener;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.LineLinearLayout;
import com.telbevo.app.android.weight.ListenInput;
import com.telbevo.app.android.weight.PasswordItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Password_Add_Activity extends BaseActivity implements StringListener, PasswordDialog.PasswordCallback
{


    /**
     * Holds the URL rows; its getData() is read on submit and its child count caps how many rows
     * can be added.
     */
    private LineLinearLayout urlContainer;

    private TextView addUrlView, createView;

    private PasswordItem accountItem, passwordItem, noteItem;

    private ScrollView scrollView;

    private ListenInput nameInput;

    private ImageButton clearButton;

    private LibraryDao libraryDao;

    private TelbevoPasswordBiz passwordBiz;

    private TelbevoDao userDao;

    /**
     * Written in onViewClick right before submitPassword, which reads it, so the two must run in
     * that order.
     */
    private String urlListJson;

    /**
     * Kept as a field because the response callback needs the same salt to decrypt the password
     * the server returns.
     */
    private String salt;

    /**
     * Target library id from the "lib_id" extra; the value "all" is replaced by the local default
     * library when submitting.
     */
    private String libraryId;
    
    private ClipboardManager clipboardManager;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_password_add;
    }

    @Override
    protected void initData()
    {
        userDao = new TelbevoDao();
        libraryDao = new LibraryDao();
        passwordBiz = new TelbevoPasswordBiz();
        libraryId = getIntent().getStringExtra("lib_id");
    }

    @Override
    protected void initViews()
    {
        setLeftTitle(0, R.string.back);
        setCenterTitle(R.string.title_add_password);
        setLeftTitleRes(0, R.string.add_password_commit);
        // Submit starts greyed because the name field starts empty.
        setRightTextColor(R.color.new_gray2);

        scrollView = (ScrollView) findViewById(R.id.activity_password_detial_change_scroll);
        urlContainer = (LineLinearLayout) findViewById(R.id.activity_password_detial_change_urls);
        addUrlView = (TextView) findViewById(R.id.activity_password_detial_change_addurl);
        addUrlView.setOnClickListener(this);

        nameInput = (ListenInput) findViewById(R.id.password_detail_change_netname);
        nameInput.setInputcallback(this);
        clearButton = (ImageButton) findViewById(R.id.password_add_del);
        clearButton.setOnClickListener(this);
        accountItem = (PasswordItem) findViewById(R.id.password_detail_change_name);
        passwordItem = (PasswordItem) findViewById(R.id.password_detail_change_pwd);
        noteItem = (PasswordItem) findViewById(R.id.password_detail_change_note);
        createView = (TextView) findViewById(R.id.password_detial_change_create);
        createView.setOnClickListener(this);

        // The form opens with one empty URL row.
        urlContainer.addItem(createUrlItem());
    }

    @Override
    protected void onViewClick(View v)
    {
        switch (v.getId())
        {
        case R.id.activity_title_left:
            finish();
            break;
        case R.id.activity_title_right:
            // Checks run in this order and stop at the first failure: empty name, name over 128,
            // account over 128, password over 128, any URL over 2048, note over 500.
            if (StringUtils.isEmpty(nameInput.getText().toString()))
            {
                showToastRes(R.string.input_psd_name);
            } else
            {
                if (nameInput.getText().toString().length() > 128)
                {
                    showToastRes(R.string.name_length);
                } else
                {
                    if (accountItem.getInputS().length() > 128)
                    {
                        showToastRes(R.string.username_length);
                    } else
                    {
                        if (passwordItem.getInputS().length() > 128)
                        {
                            showToastRes(R.string.psd_length);
                        } else
                        {
                            // Every row is collected, empty ones included, so two rows holding
                            // "a.com" and "" give a two-element list.
                            List<String> list = new ArrayList<String>();
                            for (PasswordItem s : urlContainer.getData())
                            {
                                // The first URL over 2048 characters aborts the whole submit
                                // before anything is serialized.
                                if (s.getInputS().length() > 2048)
                                {
                                    showToastRes(R.string.url_length);
                                    return;
                                } else
                                {
                                    list.add(s.getInputS());
                                }
                            }
                            urlListJson = JsonParser.toJson(list);
                            if (noteItem.getInputS().length() > 500)
                            {
                                showToastRes(R.string.note_length);
                            } else
                            {
                                // The loading indicator is shown here, and it is hidden by
                                // whichever callback of submitPassword runs.
                                showLoading();
                                submitPassword();
                            }
                        }
                    }
                }

            }
            break;

        case R.id.activity_password_detial_change_addurl:
            // addItem reports whether the row was accepted; when it is refused nothing else
            // changes.
            final boolean addOk = urlContainer.addItem(createUrlItem());

            if (addOk)
            {
                scrollView.scrollTo(0, (int) addUrlView.getY());
                // Once the container holds four rows the add link is hidden, posted 10 ms later on
                // a new Handler.
                if (urlContainer.getChildCount() == 4)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            addUrlView.setVisibility(View.GONE);
                        }
                    }, 10);
                }
            }
            break;
        case R.id.passworditem_urldel:
            // The delete button sits two levels below its PasswordItem, so the row is reached
            // through two getParent calls.
            PasswordItem url = (PasswordItem) v.getParent().getParent();

            if (url != null)
            {
                urlContainer.removeView(url);

                // Removing any row brings the add link back if the limit had hidden it.
                if (addUrlView.getVisibility() == View.GONE)
                {
                    addUrlView.setVisibility(View.VISIBLE);
                }
            }
            break;
        case R.id.password_detial_change_create:
            // The chosen password comes back through onPasswordSelected.
            PasswordDialog.show(this, this);
            break;
        case R.id.password_add_del:
            nameInput.setText("");
            break;
        }

    }

    private void submitPassword()
    {
        // a fresh salt is generated for every new password and sent along with it
        salt = PasswordGenerator.generateRandomString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userDao.getUserIdByUsername(AppPreferences.getInstance().getData5()));
        // "all" has no library id of its own, so the password goes to the local default library.
        if ("all".equals(libraryId))
        {
            params.put("vault_id", libraryDao.getDefaultLibraryId());
            Logger.error(libraryDao.getDefaultLibraryId());
        } else
        {
            params.put("vault_id", libraryId);
        }
        params.put("pwd_name", nameInput.getText().toString());
        params.put("pwd_account", accountItem.getInputS());
        // The password from getPwd is encrypted with the new salt, and the salt itself is sent as
        // pwd_salt.
        params.put("pwd_password", CryptoUtils.encryptWithSalt(salt, passwordItem.getPwd()));
        // New entries always carry logo id "2".
        params.put("logo_id", "2");
        params.put("pwd_notes", noteItem.getInputS());
        params.put("pwd_salt", salt);
        params.put("add_url_list", urlListJson);

        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.yangcong.com/mobile/v1/password/insert",
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey)
                    {
                        PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200)
                        {
                            try
                            {
                                // Two layers are undone: the result is decrypted with the key from
                                // this response, then the password inside it with the salt
                                // generated for this submit.
                                String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                ListPsdBean persons = JsonParser.fromJson(result, ListPsdBean.class);
                                persons.setPwd_password(CryptoUtils.decryptWithSalt(salt, persons.getPwd_password()));
                                // The sort letter is computed from the name before saving, so the
                                // local list can place the entry.
                                persons.setSortLetters(DeviceUtil.getSortLetter(persons.getPwd_name()));
                                passwordBiz.savePassword(persons);
                                hideLoading();
                                EventBus.getDefault().post(new Event_add().setPassword(persons));
                                finish();
                            } catch (Exception e)
                            {
                                hideLoading();
                                showToastRes(R.string.decrypt_error);
                            }
                        } else
                        {
                            hideLoading();
                            showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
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

    /**
     * Builds one writable URL row capped at 2048 characters, the same limit submit checks, and
     * registers this activity as its listener.
     */
    private PasswordItem createUrlItem()
    {
        PasswordItem password = new PasswordItem(this, true, true);
        password.setCan_write(true);
        password.setInput_hint(getString(R.string.password_url_hint));
        password.setItem_name(getString(R.string.password_url));
        password.setListener(this);
        password.setLength(2048);
        password.rebuildViews();
        return password;
    }

    @Override
    public void onResult(String content)
    {
        // An empty name hides the clear button and greys submit; any text shows the button and
        // whitens submit.
        if (TextUtils.isEmpty(content))
        {
            if (clearButton.getVisibility() == View.VISIBLE)
            {
                clearButton.setVisibility(View.GONE);
            }

            setRightTextColor(R.color.new_gray2);
        } else
        {
            if (clearButton.getVisibility() == View.GONE)
            {
                clearButton.setVisibility(View.VISIBLE);
            }
            setRightTextColor(R.color.new_white);
        }
    }

    @Override
    public void onPasswordSelected(String srtongPwd)
    {
    	// The generated password goes into the password field with mode false and is also copied
    	// to the clipboard.
    	passwordItem.setTextAndMode(srtongPwd, false);
    	copyToClipboard(srtongPwd);
        showToastRes(R.string.password_copy_ready);
    }
    
	/**
	 * The clipboard service is fetched on first use and then reused.
	 */
	private void copyToClipboard(String data) {
		if (clipboardManager == null)
			clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(data);
	}
}
