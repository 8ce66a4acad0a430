/*
 * Lets the user add a time-based one-time-password account by typing a site name, an account name
 * and a secret key. When opened from the application list with an "appname" extra, the site name
 * is filled in and locked, and a help icon opens the app's help page. When opened from the custom
 * entry, both fields are free and the help icon is hidden. A submit validates the input, builds an
 * otpauth URI, rejects duplicates found in AccountDb and sends the account to the server. On
 * success it posts an AddOtpEvent on the EventBus and closes both this screen and the application
 * list.
 */
package com.telbevo.app.android.activity.otp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.webview.HelpActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ScanBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.AddOtpEvent;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.DependencyInjector;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddAppActivity extends BaseActivity {
    /**
     * validateAndSubmit overwrites these on every submit, and submitAccount and its response
     * listener read them, so the event always carries the values from the latest submit.
     */
    private String siteName, accountName, secretKey, otpUri, helpUrl, appName, otpName;
    private EditText siteNameInput, accountNameInput, secretInput;
    private ImageView helpIcon;
    private AccountDb accountDb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_app;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        appName = intent.getStringExtra("appname");
        helpUrl = intent.getStringExtra("help_url");
        otpName = intent.getStringExtra("otpname");
        // Used here only for the duplicate check on the built URI.
        accountDb = DependencyInjector.getAccountDb();
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.add_app);
        setLeftTitleRes(0, R.string.add_password_commit);
        setRightTextColor(R.color.new_gray2);

        siteNameInput = (EditText) findViewById(R.id.addgotp_webname);
        accountNameInput = (EditText) findViewById(R.id.addgotp_username);
        secretInput = (EditText) findViewById(R.id.et_auth_code);
        helpIcon = (ImageView) findViewById(R.id.icon_help);
        helpIcon.setOnClickListener(this);
        // An empty or missing appname means custom entry. Otherwise the site name comes from the
        // chosen application and cannot be edited.
        if (StringUtils.isEmpty(appName)) {
            helpIcon.setVisibility(View.GONE);
        } else {
            siteNameInput.setText(appName);
            siteNameInput.setEnabled(false);
            helpIcon.setVisibility(View.VISIBLE);
        }
        secretInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only recolours the submit text to mirror the 8–68 length rule. Tapping still
                // submits, and validateAndSubmit runs the real checks.
                if (s.length() >= 8 && s.length() <= 68) {
                    setRightTextColor(R.color.new_white);
                } else {
                    setRightTextColor(R.color.new_gray2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.icon_help:
                Bundle bundle = new Bundle();
                // Passes on the help_url extra received from ApplicationListActivity unchanged.
                bundle.putString("help_url", helpUrl);
                startPageWithBundle(HelpActivity.class, bundle);
                break;
            // Leaves without validating or saving anything.
            case R.id.activity_title_left:
                finish();
                break;
            case R.id.activity_title_right:
                validateAndSubmit();
                break;
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its toast and stops.
     * Example: account "a" has length 1 and fails the first check. Account "bob" with site "X"
     * passes both account checks, then fails the 2–16 site length check. All three inputs are
     * trimmed first, so surrounding spaces count neither toward the lengths nor toward the key.
     */
    public void validateAndSubmit() {
        siteName = siteNameInput.getText().toString().trim();
        accountName = accountNameInput.getText().toString().trim();
        secretKey = secretInput.getText().toString().trim();
        if (accountName.length() < 2 || accountName.length() > 32) {// account
            // name
            // 不合法
            showToastRes(R.string.add_content_32);
        } else if (!accountName.matches(AppConstants.namePattern)) {
            showToastRes(R.string.add_illegal);
        } else if (siteName.length() < 2 || siteName.length() > 16) {// 网站名不合法
            showToastRes(R.string.add_content_16);
        } else if (!siteName.matches(AppConstants.namePattern)) {
            showToastRes(R.string.add_illegal);
        } else if (secretKey.length() < 8 || secretKey.length() > 68) {// 密钥
            // 不合法
            showToastRes(R.string.add_content_68);
        } else if (secretKey.contains("8") || secretKey.contains("9")
                || secretKey.contains("0") || secretKey.contains("1")) {
            showToastRes(R.string.add_illegal);
        } else {
            otpUri = "otpauth://totp/" + siteName + ":" + accountName
                    + "?secret=" + secretKey;
            // The duplicate check compares the whole URI, so the same site and account with a
            // different key counts as new.
            if (accountDb.containsUri(otpUri)) {
                showToastRes(R.string.add_isexit);
            } else {
                submitAccount();
            }
        }
    }

    /**
     * Sends the built URI together with its parts. The site name also goes as the issuer, and
     * is_top is always "0".
     */
    private void submitAccount() {
        super.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("keyuri", otpUri);
        params.put("pname", siteName);
        params.put("aname", accountName);
        params.put("sceret", AppConstants.secretKey);
        params.put("is_top",  "0");
        params.put("issuer", siteName);
        String url = BaseApplication.getUrls().getCommit_Scan();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String flag) {
                hideLoading();
                Logger.debug("获取二维码", response.toString());
                ScanBean scanrperson = JsonParser.fromJson(
                        response.toString(), ScanBean.class);
                if (scanrperson != null) {
                    if (scanrperson.flag.equals("0")) {
                        // The event combines the server's gid, logoid and ctime with the locally
                        // entered names, URI and key, so listeners can store the account without
                        // another request.
                        AddOtpEvent addOtpEvent = new AddOtpEvent();
                        addOtpEvent.type = BaseEvent.Type.ADD_OTP;
                        addOtpEvent.setGid(scanrperson.gid);
                        addOtpEvent.setSiteName(siteName);
                        addOtpEvent.setAccountName(accountName);
                        addOtpEvent.setKeyUri(otpUri);
                        addOtpEvent.setLogoId(scanrperson.logoid);
                        addOtpEvent.setSecret(normalizeSecret());
                        addOtpEvent.setCreateTime(scanrperson.ctime);
                        EventBus.getDefault().post(addOtpEvent);
                        finish();
                        // After closing itself, it finds the ApplicationListActivity instance on
                        // ActivityStack and closes it too, so the user returns past the list.
                        ActivityStack.getInstance(AddAppActivity.this).finishActivity(
                                ActivityStack.getInstance(AddAppActivity.this).findActivity(ApplicationListActivity.class.getName()));
                    } else {
                        // Loading is already hidden above, so a refusal leaves the form open with
                        // its input kept for editing.
                        showLongToast(ErrorMessages.errorMessages.get(scanrperson.error_code));
                    }
                }
            }
        };
        EncryptedSignedRequest userExists = new EncryptedSignedRequest(url,
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                ErrorToaster.showError(arg0);
            }

        }, params);
        userExists.encryptParams(true, true);
        RequestManager.getInstance(AddAppActivity.this)
                .getRequestQueue().add(userExists);
    }

    /**
     * Returns a copy of the entered key with each '1' replaced by 'I' and each '0' by 'O'. For
     * example, "AB10" becomes "ABIO".
     */
    private String normalizeSecret() {
        String newStr = secretKey.replace('1', 'I');
        newStr = newStr.replace('0', 'O');
        return newStr;
    }
}
