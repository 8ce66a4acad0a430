/*
 * Collects free-text feedback and posts it to the Commitadvices endpoint. The submit button starts
 * grey and disabled, and a TextWatcher enables it once the text reaches 5 characters. On click the
 * text is trimmed and checked again before submitFeedback builds an encrypted signed request. A
 * reply with flag "0" shows a success toast and closes the screen; any other flag shows the error
 * text mapped from error_code.
 */
package com.telbevo.app.android.activity.my.about;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private Button commitButton;
    private String feedbackContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.advice);
        setBackClick();

    }

    @Override
    protected void initViews() {
        this.contentEdit = (EditText) findViewById(R.id.et_askcontent);
        this.commitButton = (Button) findViewById(R.id.btn_commit_feedback);
        this.commitButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
        // Starts disabled so an empty field cannot be sent; only the watcher below turns it on.
        this.commitButton.setEnabled(false);
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every edit, so deleting back below 5 characters greys out and
                // disables the button again.
                if(s.length()>=5){
                    commitButton.setBackgroundResource(R.drawable.bg_login_item_zise);
                    commitButton.setEnabled(true);
                }else{
                    commitButton.setBackgroundResource(R.drawable.bg_btn_item_gray);
                    commitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackContent = contentEdit.getText().toString().trim();
                // The watcher counts raw characters, but this check uses the trimmed text. E.g.
                // four spaces and "a" enable the button, yet trimming gives "a", the length check
                // fails and the login_inspector toast appears instead of a request.
                if (StringUtils.isNotEmpty(feedbackContent) && feedbackContent.length() >= 5) {
                    submitFeedback();
                } else {
                    FeedbackActivity.this.showToastRes(R.string.login_inspector);
                }

            }
        });
    }

    private void submitFeedback() {
        this.showLoading();
        Map<String, String> map = new HashMap<String, String>();
        // kind "1" and type "android" are fixed for each submission; they go alongside the
        // getData4() and getData5() values, the trimmed content and the secret under "sceret".
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("kind", "1");
        map.put("content", feedbackContent);
        map.put("type", "android");
        map.put("sceret", AppConstants.secretKey);

        BaseApplication baseapp = (BaseApplication) getApplicationContext();
        String URL = baseapp.getUrls().getCommitadvices();

        Response.Listener<JSONObject> mylistener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                RegistUserBean userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Flag "0" shows up_success and finishes the screen; any other flag shows the text
                // ErrorMessages maps from error_code and keeps the screen open. hideLoading runs
                // after both branches.
                if (userperson.flag.equals("0")) {
                    Toast.makeText(FeedbackActivity.this, R.string.up_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, ErrorMessages.errorMessages.get(userperson.error_code), Toast.LENGTH_LONG).show();
                }
                FeedbackActivity.this.hideLoading();
            }
        };
        Response.ErrorListener myerrorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors show ErrorToaster's message and keep the screen and the typed text, so
                // the user can resend.
                ErrorToaster.showError(error);
                FeedbackActivity.this.hideLoading();
            }
        };

        final EncryptedSignedRequest myrequest = new EncryptedSignedRequest(URL, mylistener, myerrorlistener, map);
        myrequest.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(myrequest);
    }

    @Override
    protected void onViewClick(View v) {
        // The commit button uses its own listener and not this method, which has no cases.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
