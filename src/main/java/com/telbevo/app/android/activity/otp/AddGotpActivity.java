package com.telbevo.app.android.activity.otp;

import android.view.View;
import android.widget.EditText;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.store.AccountStore;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.DependencyInjector;

import java.util.HashMap;
import java.util.Map;

public class AddGotpActivity extends BaseFragmentActivity {
    String account;
    String issuer;

    AccountStore accountHelper;
    private EditText accountEdit;
    private EditText issuerEdit;
    private AccountDb accountDb;
    private String secret;
    private EditText secretEdit;
    AddGotpActivity self;
    String keyUri;
    String scanResult;

    /**
     * Maps every '1' to 'I' and every '0' to 'O'; for example "A1B0" becomes "AIBO".
     */
    private String replaceAmbiguousChars(String s) {
        return s.replace('1', 'I').replace('0', 'O');
    }

    private void validateAndSubmit() {

        issuer = this.issuerEdit.getText().toString().trim();
        account = this.accountEdit.getText().toString().trim();
        this.secret = this.replaceAmbiguousChars(this.secretEdit.getText().toString().trim());

        // Limits are inclusive and apply after trimming: account 2 to 32 characters, issuer 2 to
        // 16, and secret 8 to 68 after the digit mapping. The checks run in this order, and the
        // first failure decides the toast.
        if (this.account.length() < 2 || this.account.length() > 32) {
            this.showLongToastRes(R.string.tip_error_username);
            return;
        }
        if (!this.account.matches(AppConfig.namePattern)) {
            this.showLongToastRes(R.string.tip_error_username_format);
            return;
        }
        if (this.issuer.length() < 2 || this.issuer.length() > 16) {
            this.showLongToastRes(R.string.tip_error_userpname);
            return;
        }
        if (!this.issuer.matches(AppConfig.namePattern)) {
            this.showLongToastRes(R.string.tip_error_username_format);
            return;
        }
        if (this.secret.length() < 8 || this.secret.length() > 68) {
            this.showLongToastRes(R.string.tip_error_secret);
            return;
        }
        // Since 0 and 1 were already mapped to O and I, only an 8 or 9 can fail here; the toast
        // reuses the name-format message.
        if ((this.secret.contains("8")) || (this.secret.contains("9")) || (this.secret.contains("0")) || (this.secret.contains("1"))) {
            this.showLongToastRes(R.string.tip_error_username_format);
            return;
        }
        keyUri = "otpauth://totp/" + issuer + ":" + this.account + "?secret=" + this.secret;

        if (accountDb.hasAccount(keyUri)) {
            showLongToastRes(R.string.tip_error_account_exit);
        } else {
            commitAccount();
        }
    }

    private void commitAccount() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("keyuri", keyUri);

        params.put("pname", issuer);
        params.put("aname", account);
        params.put("sceret", AppConfig.secret);
        // The issuer value is sent twice, as "pname" and "issuer", and the account as "aname";
        // "is_top" is always "0" from this screen.
        params.put("is_top", "0");
        params.put("issuer", issuer);

        ApiRequest request = new ApiRequest(((BaseApplication) getApplicationContext()).getApiService()
                .getCommit_Scan(), new AddAccountSuccessListener(this),
                new AddAccountErrorListener(this), params);
        request.setDialog(true, true);
        RequestManager.getInstance(self).getRequestQueue().add(request);
    }

    /**
     * Applies the same mapping as replaceAmbiguousChars to the stored secret, so it returns that
     * secret unchanged; it requires validateAndSubmit to have assigned secret first.
     */
    final String getNormalizedSecret() {
        return this.secret.replace('1', 'I').replace('0', 'O');
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_manual;
    }

    @Override
    protected void initData() {
        self = this;
        this.accountDb = DependencyInjector.getAccountDb();
        this.accountHelper = new AccountStore();
    }

    @Override
    protected void initViews() {

        this.issuerEdit = (EditText) findViewById(R.id.issuerEdit);
        this.accountEdit = (EditText) findViewById(R.id.accountEdit);
        this.secretEdit = (EditText) findViewById(R.id.secretEdit);

        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                validateAndSubmit();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            default:
                break;
        }
    }
}
