/*
 * Manages the user's registered voiceprint with three actions: re-register, try a verification, or
 * delete it. Deletion is a chain of steps. The user confirms in a dialog, then a switch update is
 * sent to the server. If that succeeds, a delete request is sent with the locally stored voice id
 * and name. If that also succeeds, a "del" request goes to the speech engine, the local record is
 * removed and the screen closes. The loading dialog opens at the start of the chain and is hidden
 * either by a failure or by the delete response.
 */
package com.telbevo.app.android.activity.my.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.voice.RegistVoiceActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseResponse;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DialogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInfoSetActivity extends BaseActivity {
    private RelativeLayout resetVoiceLayout, tryVerificationLayout, deleteVoiceLayout;
    /**
     * Created in initData and used only by sendVoiceRequest, which runs once the server has
     * accepted the delete.
     */
    private SpeakerVerifier speakerVerifier;
    private String username;
    private VoiceBiz voiceDb;
    private int switchValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_info_set;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.voice_info_manage);
        setBackClick();
        // A non-zero init code is shown as a toast, with the numeric code appended to the
        // localized failure text.
        speakerVerifier = SpeakerVerifier.createVerifier(VoiceInfoSetActivity.this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode != 0) {
                    showToast(getResources().getString(R.string.yinqing_fail) + errorCode);
                }
            }
        });
        voiceDb = new VoiceBiz();
        // The username is read once here and used for the local voice lookups and the local
        // delete. requestDeleteVoice and deleteVoiceListener read the username from preferences again on
        // each call.
        username = AppPreferences.getInstance().getData5();
    }

    @Override
    protected void initViews() {
        resetVoiceLayout = (RelativeLayout) findViewById(R.id.rl_reset_voice);
        tryVerificationLayout = (RelativeLayout) findViewById(R.id.rl_try_verification);
        deleteVoiceLayout = (RelativeLayout) findViewById(R.id.rl_delete_voice);

        resetVoiceLayout.setOnClickListener(this);
        tryVerificationLayout.setOnClickListener(this);
        deleteVoiceLayout.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // Re-registering opens the registration screen and leaves the current voice data
            // untouched here.
            case R.id.rl_reset_voice:
                startPage(RegistVoiceActivity.class);
                break;
            case R.id.rl_try_verification:
                // Sends voice_number 1 and fromPage "try_recognition" to VoiceIdentifyActivity,
                // which starts in trial mode.
                Bundle bundle = new Bundle();
                bundle.putInt("voice_number", 1);
                bundle.putString("fromPage", "try_recognition");
                startPageWithBundle(VoiceIdentifyActivity.class, bundle);
                break;
            case R.id.rl_delete_voice:
                // Nothing is sent until the user confirms in the dialog.
                confirmDeleteVoice();
                break;
        }
    }

    /**
     * Cancel closes the dialog and does nothing else. Confirm starts the delete chain in
     * submitVoiceSwitch.
     */
    private void confirmDeleteVoice() {
        DialogHelper.showTwoButtonDialog(VoiceInfoSetActivity.this, getResources().getString(R.string.delete_face_cancel),
                getResources().getString(R.string.delete_face_ok),
                getResources().getString(R.string.delete_voice_title),
                getResources().getString(R.string.delete_voice_content), true,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Sets the value sent as "switch" in submitVoiceSwitch. It must be set before
                        // that call, because submitVoiceSwitch reads the field.
                        switchValue = 2;
                        submitVoiceSwitch();
                    }
                });
    }

    /**
     * The loading dialog cannot be cancelled, so the user cannot interrupt the chain. On success
     * it stays visible through requestDeleteVoice and is hidden only by deleteVoiceListener.
     */
    public void submitVoiceSwitch() {
        super.showLoadingNotCancelable();
        Map<String, String> params = new HashMap<String, String>();
        // Token and username are read fresh from preferences each time the request is built.
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance()
                .getData5());
        params.put("sceret", AppConstants.secretKey);
        params.put("switch", switchValue + "");

        String url = BaseApplication.getUrls().getUPDATE_SWITCH();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String arg1) {
                BaseResponse baseResponse = JsonParser.fromJson(
                        response.toString(), BaseResponse.class);
                if (baseResponse != null) {
                    // A flag of "0" moves on to the delete request. Any other flag ends the chain
                    // and shows the message mapped from error_code in ErrorMessages.
                    if (baseResponse.flag.equals("0")) {
                        requestDeleteVoice();
                    } else {
                        hideLoading();
                        showLongToast(ErrorMessages.errorMessages.get(baseResponse.error_code));
                    }
                }
            }
        };
        EncryptedSignedRequest userExists = new EncryptedSignedRequest(url,
                listener, switchErrorListener, params);
        // This request waits 5 s. The delete request in requestDeleteVoice waits 20 s.
        userExists.setTimeout(5000);
        userExists.encryptParams(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                .add(userExists);

    }

    /**
     * Covers network or transport failures of the switch request only. It hides the loader and
     * lets ErrorToaster pick the message.
     */
    Response.ErrorListener switchErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            hideLoading();
            ErrorToaster.showError(arg0);
        }
    };

    /**
     * Continues the chain from the switch response, so the loading dialog is still showing.
     * voiceid and regid come from the local VoiceBiz record for the username captured in initData,
     * and op "del" asks the server to delete.
     */
    public void requestDeleteVoice() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("sceret", AppConstants.secretKey);
        params.put("voiceid", voiceDb.getVoiceId(username));
        params.put("regid", voiceDb.getVoiceName(username));
        params.put("op", "del");

        String url = BaseApplication.getUrls().getVoice_Update();
        EncryptedSignedRequest userExists = new EncryptedSignedRequest(url,
                deleteVoiceListener, deleteVoiceErrorListener, params);
        userExists.setTimeout(20000);
        userExists.encryptParams(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                .add(userExists);
    }

    /**
     * Hides the loader first, so every outcome of the delete response dismisses it.
     */
    Response.Listener<JSONObject> deleteVoiceListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, String arg1) {
            hideLoading();
            BaseResponse response1 = JsonParser.fromJson(response.toString(), BaseResponse.class);
            if (response1 != null) {
                if (response1.flag.equals("0")) {
                    // The local record must still exist here. startDeleteVoice reads the voice
                    // name from it, and only after that does deleteLocalVoiceAndFinish delete the record.
                    startDeleteVoice(voiceDb.getVoiceName(AppPreferences.getInstance().getData5()));
                    deleteLocalVoiceAndFinish();
                } else {
                    // On a server refusal the local record and the screen are both left as they
                    // were, so the user can try again.
                    showToastRes(R.string.delete_voice_failed);
                }
            }
        }
    };

    /**
     * A transport failure also keeps the local record and shows the same failure toast as a
     * refusal.
     */
    Response.ErrorListener deleteVoiceErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            hideLoading();
            showToastRes(R.string.delete_voice_failed);
        }
    };

    /**
     * Receives the engine's result for the "del" request sent from startDeleteVoice.
     */
    SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onCompleted(SpeechError error) {
            // A null error or an error code of 0 counts as success and shows nothing. Any other
            // code is shown in a toast.
            if (null != error && 0 != error.getErrorCode()) {
                showToast(getResources().getString(R.string.do_fail)
                        + error.getErrorCode());
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            String result = new String(buffer);

            try {
                JSONObject object = new JSONObject(result);
                String cmd = object.getString("cmd");
                int ret = object.getInt("ret");
                if ("del".equals(cmd)) {
                } else if ("que".equals(cmd)) {
                    if (ret == 0) {
                    } else if (ret == -1) {
                    }
                }
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Removes the local voice row for the username captured in initData, then closes the screen.
     */
    private void deleteLocalVoiceAndFinish() {
        voiceDb.deleteVoice(username);
        finish();
    }

    /**
     * The authId passed here is the voice name that deleteVoiceListener read from the local
     * record.
     */
    private void startDeleteVoice(String authId) {
        sendVoiceRequest("del", speechListener, authId);
    }

    private void sendVoiceRequest(String operation,
                                  SpeechListener listener, String authId) {
        // Clears any earlier engine parameters and sets pwdt to "3" before sending, so leftover
        // settings cannot carry into this request.
        speakerVerifier.setParameter("params", null);
        speakerVerifier.setParameter("pwdt", "3");
        speakerVerifier.sendRequest(operation, authId, listener);
    }
}
