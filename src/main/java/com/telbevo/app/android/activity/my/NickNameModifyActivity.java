/*
 * Lets the user edit their nickname. The field opens filled with the "nickname" extra, and a text
 * watcher enables or disables the title-bar button as the length changes. A click on the
 * title-right view posts the trimmed nickname, the current user id and the stored logo id to the
 * update endpoint. On an err of 200, the result field is AES-decrypted with the request's secret,
 * the returned profile is written to the local DAO, the returned sys log id is saved, and the
 * screen closes. A failed request only shows a failure toast.
 */
package com.telbevo.app.android.activity.my;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.PasswordBindBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 昵称修改
 */
public class NickNameModifyActivity extends BaseActivity {

    /**
     * Created in initViews. The response handler writes the server's profile into it, keyed by
     * getData5() from preferences.
     */
    private TelbevoDao userDao;
    private EditText nicknameEdit;
    private ImageView clearArrow;//一键清除
    private TextView titleRightView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_nick_name_modify;
    }

    @Override
    protected void initViews() {
        userDao = new TelbevoDao();
        String nickname = getIntent().getStringExtra("nickname");
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.nick_name);
        setLeftTitleRes(0, R.string.submit);
        setBackClick();

        titleRightView = (TextView) findViewById(R.id.activity_title_right);
        clearArrow = (ImageView) findViewById(R.id.iv_arrow_nickname);
        clearArrow.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        nicknameEdit.setText(nickname);
        // Moves the cursor to the end of the pre-filled nickname, so typing appends to it instead
        // of inserting at the start.
        Selection.setSelection(nicknameEdit.getText(), nicknameEdit.getText().length());
        // The button starts disabled and grey even when a nickname was passed in. It is enabled
        // only after an edit leaves the text between 1 and 14 characters long.
        rightTitleView.setEnabled(false);
        rightTitleView.setTextColor(getResources().getColor(R.color.new_gray3));
        titleRightView.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including clearing the text to empty, shows the clear icon, and
                // nothing in this class hides it again.
                clearArrow.setVisibility(View.VISIBLE);
                if (s.length() == 0) {
                    rightTitleView.setEnabled(false);
                    rightTitleView.setTextColor(getResources().getColor(R.color.new_gray3));
                } else if (s.length() >= 15) {
                    showToast(getResources().getString(R.string.out_words));
                } else {
                    rightTitleView.setEnabled(true);
                    rightTitleView.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow_nickname://一键清除

                // Setting empty text fires the watcher, whose zero-length branch disables the
                // button and greys it.
                nicknameEdit.setText("");
                break;
            case R.id.activity_title_right://提交昵称
                submitNickname();
                break;
            default:
                break;
        }
    }

    /**
     * 修改昵称接口
     */
    private void submitNickname() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", BaseApplication.getCurrentUserId());
        // Leading and trailing spaces are trimmed, so "  Ann " is sent as "Ann".
        map.put("nickname", nicknameEdit.getText().toString().trim());
        map.put("logo_id", AppPreferences.getInstance().getLogoId());
        Logger.debug("TAG", "sam map--------->" + map.toString());
        showLoading();
        PasswordPostRequest json = new PasswordPostRequest("https://api.service.example/mobile/v1/user/update", new Response.Listener() {

            @Override
            public void onResponse(Object data, String secret) {
                handleResponse((JSONObject) data, secret);
            }

            public void handleResponse(JSONObject response, String secret) {
                // Loading is hidden here and in the error listener, so the spinner is dismissed
                // whether the request succeeds or fails.
                hideLoading();
                Logger.debug("TAG", "sam--------->" + response.toString());
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                Logger.debug("TAG", "sam resultBean--------->" + resultBean.toString());
                // Only err 200 is handled. For any other code the screen stays open with no
                // message.
                if (resultBean.getErr() == 200) {
                    try {
                        // The result field is Base64 AES ciphertext, decrypted with the secret
                        // that PasswordPostRequest passes to onResponse.
                        String result = AesUtils.decryptFromBase64(resultBean.getResult(), secret);
                        Logger.debug("TAG", "result--------->" + resultBean.toString());
                        PasswordBindBean resultbind = JsonParser.fromJson(result, PasswordBindBean.class);
                        userDao.updateProfile(AppPreferences.getInstance().getData5(),
                                resultbind.getNickname(), resultbind.getLogo_url(), resultbind.getUser_id(), resultbind.getLast_timestamp());
                        AppPreferences.getInstance().setSysId(resultbind.getSys_log_id());
                    } catch (Exception ex) {
                        showToastRes(R.string.decrypt_error);
                    }
                    // These lines follow the try block, so the success toast and finish also run
                    // after the decrypt-error toast when decryption or parsing throws.
                    showToast(getResources().getString(R.string.alter_success));
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showToast(getResources().getString(R.string.alter_fail));
            }
        }, map);
        // Queues the request on the shared Volley queue; the listeners above run when it
        // completes.
        RequestManager.getInstance(this).getRequestQueue().add(json);
    }


}
