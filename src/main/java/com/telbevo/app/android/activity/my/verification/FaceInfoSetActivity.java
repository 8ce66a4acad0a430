/*
 * Lets the user manage their stored face data from three rows: redo face capture, run a trial
 * verification, or delete the face record. Deletion first asks for confirmation in a two-button
 * dialog, then sends an encrypted, signed request to the face-delete endpoint through the shared
 * Volley request queue. Only when the server answers with flag "0" is the local FaceDao record for
 * that username removed and the screen closed; other outcomes leave local data as it was and only
 * show a message.
 */
package com.telbevo.app.android.activity.my.verification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.face.FaceRecognitionActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.FaceBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DialogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceInfoSetActivity extends BaseActivity {

    /**
     * Created in initViews and used by the success callback of deleteFace to drop the local
     * record.
     */
    private FaceDao faceDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_info_set;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.face_info_manage);
        setBackClick();
    }

    @Override
    protected void initViews() {
        faceDao = new FaceDao();
        findViewById(R.id.rl_reset_face).setOnClickListener(this);
        findViewById(R.id.rl_try_verification).setOnClickListener(this);
        findViewById(R.id.rl_delete_face).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reset_face:
                startActivity(new Intent(this, FaceRecognitionActivity.class));
                break;
            case R.id.rl_try_verification:
                Bundle bundleFace = new Bundle();
                // Passes "from" = "try_verification" so the detection screen receives where this
                // launch came from.
                bundleFace.putString("from", "try_verification");
                startPageWithBundle(FaceDetectionVertifyActivity.class, bundleFace);
                break;
                case R.id.rl_delete_face:
                confirmDeleteFace();
                break;
        }
    }

    private void confirmDeleteFace() {
        DialogHelper.showTwoButtonDialog(this, getString(R.string.delete_face_cancel), getString(R.string.delete_face_ok),getString(R.string.delete_face_title), getString(R.string.delete_face_content),true,new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                // Confirm starts the server request; cancel closes the dialog without changing
                // anything.
                FaceInfoSetActivity.this.deleteFace();
            }

            @Override
            public void onCancel() {
            }
        });
    }




    /**
     * 删除人脸信息请求的错误回调
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Network or server errors also hide the loading indicator shown by deleteFace before
        // ErrorToaster reports the failure.
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();
            ErrorToaster.showError(error);
        }
    };

    public void deleteFace() {
        showLoading();
        // Captured as final so the response listener deletes the local record for the same
        // username that was sent.
        final String username = AppPreferences.getInstance().getData5();
        Map<String, String> params = new HashMap();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", username);
        params.put("sceret", AppConstants.secretKey);

        String url = BaseApplication.getUrls().getFACE_DELETE();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String tag) {
                // Hidden before parsing so the indicator goes away on every outcome, including a
                // parse exception, which is only logged and shows no message.
                hideLoading();
                try {
                    FaceBean response_face = JsonParser.fromJson(response.toString(), FaceBean.class);
                    // A flag of "0" counts as success: the local face row is removed only after
                    // the server confirms, then the activity finishes.
                    if ("0".equals(response_face.flag)) {
                        faceDao.deleteByUsername(username);
                        showToast(getResources().getString(R.string.delete_face_info_sucess));
                        finish();
                    } else {
                        showToast(getResources().getString(R.string.delete_face_info_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        EncryptedSignedRequest request = new EncryptedSignedRequest(url, listener, errorListener, params);
        // 20000 ms, that is 20 seconds, before Volley gives up and calls errorListener.
        request.setTimeout(20000);
        request.encryptParams(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
}
