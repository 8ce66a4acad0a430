/*
 * Shows a security check of four items: a biometric record, a secondary fingerprint key,
 * one-time-password accounts and stored passwords. Each item is marked registered with an OK icon
 * or unregistered with a warning icon. initData builds the checkers and stores that the counts
 * come from. onResume recomputes every item each time the screen returns, so changes made on the
 * linked screens show up on return. riskCount counts the unregistered items, from 0 to 4, and
 * appears in a summary line with the number in red. Tapping a row opens the screen that manages
 * that item and closes this one.
 */
package com.telbevo.app.android.activity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.otp.ListGotpActivity;
import com.telbevo.app.android.activity.password.PasswordListActivity2;
import com.telbevo.app.android.activity.set.Biological_information_ManagerActivity;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.ListGotpBean;
import com.telbevo.app.android.bean.PasswrodBean;
import com.telbevo.app.android.config.UserSession;
import com.telbevo.app.android.dao.BiometricRiskChecker;
import com.telbevo.app.android.dao.FingerprintRiskChecker;
import com.telbevo.app.android.dao.PasswordStore;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.DependencyInjector;

import java.util.ArrayList;

public  class RiskActivity  extends BaseFragmentActivity{

    @Override
    protected int getLayoutResId() {
        return R.layout.riskactivity;
    }

    @Override
    protected void initData() {
        // onResume reads from all four of these objects, so they must be set before it runs.
        fingerprintRiskChecker=new FingerprintRiskChecker();
        biometricRiskChecker = new BiometricRiskChecker();
        // The OTP account list is read from this shared AccountDb taken from DependencyInjector,
        // not from a new instance.
        accountDb = DependencyInjector.getAccountDb();
        passwordStore = new PasswordStore();
    }


    private BiometricRiskChecker biometricRiskChecker;
    private FingerprintRiskChecker fingerprintRiskChecker;
    private PasswordStore passwordStore;
    private AccountDb accountDb;
    //风险项目个数
    private int riskCount;

    private TextView titleText;
    private TextView fingerprintStatusText;////指纹的
    private TextView secondaryStatusText;////二级密钥的
    private TextView passwordStatusText;////密码的
    private TextView otpStatusText;////验证码的
    private TextView summaryText;
    private ImageView fingerprintOkIcon;//指纹的
    private ImageView fingerprintWarnIcon;
    private ImageView secondaryOkIcon;
    private ImageView secondaryWarnIcon;
    private ImageView passwordWarnIcon;
    private ImageView passwordOkIcon;
    private ImageView otpWarnIcon;
    private ImageView otpOkIcon;

    private RelativeLayout fingerprintRow;//指纹的
    private RelativeLayout fingerprintSubRow;
    private RelativeLayout passwordRow;
    private RelativeLayout authenticatorRow;

    @Override
    protected void initViews() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.head_title);
        titleText.setText(getResources().getString(R.string.risk_check));

        initRiskViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset first, or each resume would add onto the previous count; after the four checks the
        // value is between 0 and 4.
        riskCount=0;
        // A zero record count takes the "unregistered" text with the warning icon and adds to
        // riskCount; nonzero takes the "registered" text with the OK icon. The secondary-key block
        // below follows the same rule.
        if (biometricRiskChecker.countBiometricRecords(UserSession.getInstance().getUsername()) == 0) {
            fingerprintStatusText.setText(R.string.risk_check_fingerprint_unregistered);
            fingerprintOkIcon.setVisibility(View.GONE);
            fingerprintWarnIcon.setVisibility(View.VISIBLE);
            riskCount++;
        } else {
            fingerprintStatusText.setText(R.string.risk_check_fingerprint_registered);
            fingerprintOkIcon.setVisibility(View.VISIBLE);
            fingerprintWarnIcon.setVisibility(View.GONE);
        }
        //二级密钥
        if (fingerprintRiskChecker.countFingerprintRecords(UserSession.getInstance().getUsername()) == 0) {
            secondaryStatusText.setText(R.string.risk_check_sub_fingerprint_unregistered);
            secondaryOkIcon.setVisibility(View.GONE);
            secondaryWarnIcon.setVisibility(View.VISIBLE);
            riskCount++;
        } else {
            secondaryStatusText.setText(R.string.risk_check_sub_fingerprint_registered);
            secondaryOkIcon.setVisibility(View.VISIBLE);
            secondaryWarnIcon.setVisibility(View.GONE);
        }
        //判断otp条数 如果0条 未绑定 否则 已绑定
        ArrayList<ListGotpBean> pwdl=accountDb.getGotpList();
        // Both icons are set on each branch, so a state left from an earlier resume is always
        // overwritten.
        if (pwdl.size() > 0 && pwdl != null) {
            otpStatusText.setText(R.string.risk_check_otp_registered);
            otpWarnIcon.setVisibility(View.GONE);
            otpOkIcon.setVisibility(View.VISIBLE);
        } else {
            otpStatusText.setText(R.string.risk_check_otp_unregistered);
            otpWarnIcon.setVisibility(View.VISIBLE);
            otpOkIcon.setVisibility(View.GONE);
            riskCount++;
        }
        //密码 如果条数为0 为未绑定 否则 已绑定
        ArrayList<PasswrodBean> pwd=passwordStore.getPasswords();
        // A list with one or more passwords counts as registered; an empty list takes the
        // unregistered text and adds one risk.
        if (pwd.size() > 0 && pwd != null) {
            passwordStatusText.setText(R.string.risk_check_password_registered);
            passwordWarnIcon.setVisibility(View.GONE);
            passwordOkIcon.setVisibility(View.VISIBLE);
        } else {
            passwordStatusText.setText(R.string.risk_check_password_unregistered);
            passwordWarnIcon.setVisibility(View.VISIBLE);
            passwordOkIcon.setVisibility(View.GONE);
            riskCount++;
        }

        // The count is passed into the format resource as a string; for example, a riskCount of 2
        // fills the placeholder with "2".
        String str = String.format(getString(R.string.password_risk_count), "" + riskCount);
        String s = "" + riskCount;
        // Finds where the count's digits first appear in the formatted text, so the color span can
        // start there.
        int index = str.indexOf(s);
        int[] indices = {index};
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // Colors red the two characters starting at that index; for a count found at index 10, the
        // span covers indices 10 and 11.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#D0021B")), indices[0], indices[0] + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        summaryText.setText(style);
    }

    @Override
    protected void onViewClick(View v) {
        // Each row opens its manager screen and finishes this one, so backing out of that screen
        // does not return here.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // There is no break here, so the fingerprint row falls through to the sub-key case and
            // both rows open Biological_information_ManagerActivity.
            case R.id.rl_fingerprint_item:
                //跳转到设置指纹activity
            case R.id.rl_sub_key_item:
                openActivity(Biological_information_ManagerActivity.class);
                finish();
                break;
            case R.id.rl_password_item:
                openActivity(PasswordListActivity2.class);
                finish();
                break;
            case R.id.rl_otp_item:
                openActivity(ListGotpActivity.class);
                finish();
                break;
        }
    }
    /**
     * Looks up the status texts, the icon pairs and the rows, and registers this activity as click
     * handler for the four rows; onResume relies on every field set here.
     */
    private void initRiskViews() {
        summaryText = (TextView) findViewById(R.id.tv_summary);
        fingerprintRow=(RelativeLayout) findViewById(R.id.rl_fingerprint_item);
        fingerprintSubRow=(RelativeLayout) findViewById(R.id.rl_sub_key_item);
        passwordRow=(RelativeLayout) findViewById(R.id.rl_password_item);
        authenticatorRow=(RelativeLayout) findViewById(R.id.rl_otp_item);

        fingerprintStatusText= (TextView) findViewById(R.id.tv_fingerprint_status);
        secondaryStatusText= (TextView) findViewById(R.id.tv_sub_key_status);
        passwordStatusText= (TextView) findViewById(R.id.tv_password_status);
        otpStatusText= (TextView) findViewById(R.id.tv_otp_status);

        fingerprintOkIcon= (ImageView) findViewById(R.id.iv_icon_ok_fingerprint);
        fingerprintWarnIcon= (ImageView) findViewById(R.id.iv_icon_warn_fingerprint);

        secondaryOkIcon= (ImageView) findViewById(R.id.iv_icon_ok_sub_key);
        secondaryWarnIcon= (ImageView) findViewById(R.id.iv_icon_warn_sub_key);

        passwordWarnIcon= (ImageView) findViewById(R.id.iv_icon_warn_password);
        passwordOkIcon= (ImageView) findViewById(R.id.iv_icon_ok_password);

        otpWarnIcon= (ImageView) findViewById(R.id.iv_icon_warn_otp);
        otpOkIcon= (ImageView) findViewById(R.id.iv_icon_ok_otp);

        fingerprintRow.setOnClickListener(this);
        fingerprintSubRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
        authenticatorRow.setOnClickListener(this);
    }

}
