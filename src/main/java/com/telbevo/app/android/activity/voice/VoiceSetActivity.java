/*
 * Screen for managing a stored voiceprint. It wires four tappable rows to these actions: opening
 * enrollment, opening a trial identification, confirming a deletion, and toggling a voice switch
 * on the server. Local per-user voice data is read from voiceStore, keyed by the username cached
 * in initData. The base class runs initData before initViews, so the store and the verifier exist
 * before any click can arrive. Server calls go through ApiRequest on the shared RequestManager
 * queue, and their outcomes are handed to the listener objects held in fields.
 */
package com.telbevo.app.android.activity.voice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechListener;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.c.FingerprintRiskChecker;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.j.AppConfig;
import com.telbevo.app.android.j.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VoiceSetActivity extends BaseFragmentActivity {

    private ImageView voiceIcon;
    private RelativeLayout registerLayout, identifyLayout, deleteLayout;
    private TextView titleText;
    /**
     * Read with the username field as key for the voice id, the registration id and the state. It
     * is created in initData.
     */
    FingerprintRiskChecker voiceStore;

    /**
     * Kept in a package-visible field rather than a local, so code outside showDeleteDialog can
     * reach the open dialog, including the button listeners built with this activity.
     */
    Dialog confirmDialog;

    /**
     * Sent as the switch parameter. The toggle click sets it immediately before calling
     * updateVoiceSwitch, which reads it.
     */
    int voiceSwitch;

    private String username;

    private SpeakerVerifier speakerVerifier;

    /**
     * These listeners are built during field initialization, before onCreate, and each holds this
     * activity. The switch success listener, by contrast, is created anew on every request.
     */
    Response.ErrorListener switchErrorListener = new SwitchErrorListener(this);

        Response.Listener<JSONObject> deleteResponseListener = new DeleteResponseListener(this);

        Response.ErrorListener deleteErrorListener = new DeleteErrorListener(this);

        SpeechListener verifierListener = new VerifierListener(this);



    private void deleteVoice(String vid) {
        sendVerifyRequest("del", verifierListener, vid);

    }

    /**
     * Sets the verifier's params and pwdt parameters, then sends the operation for the given vid.
     * The outcome goes to the listener and is not returned.
     */
    private void sendVerifyRequest(String opr, SpeechListener listener, String vid) {
        String audioPath = null;
        speakerVerifier.setParameter("params", audioPath);
        speakerVerifier.setParameter("pwdt", "3");
        speakerVerifier.sendRequest(opr, vid, listener);
    }

    private void showDeleteDialog() {
        //确认是否要删除
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.dialog_layout, null);
        confirmDialog = new Dialog(this, R.style.dialog);
        TextView confirmText = (TextView) customView.findViewById(R.id.dialog_content_text);
        TextView titleCheckView = (TextView) customView.findViewById(R.id.dialog_title_text);
        titleCheckView.setText(getResources().getString(R.string.voice_delete_message));
        confirmText.setText(getResources().getString(R.string.voice_delete_message_information));
        // Not cancelable, so neither the back key nor an outside tap closes it; only the two
        // buttons' listeners remain to act on it.
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(customView);
        Button confirmButton = (Button) customView.findViewById(R.id.button_ok);
        confirmButton.setText("" + getApplicationContext().getResources().getString(R.string.button_str_ok));
        Button cancelButton = (Button) customView.findViewById(R.id.button_cancel);
        cancelButton.setText("" + this.getApplicationContext().getResources().getString(R.string.button_str_cancel));
        confirmButton.setOnClickListener(new DeleteConfirmListener(this));
        cancelButton.setOnClickListener(new DeleteCancelListener(this));
        confirmDialog.show();
    }


    // 请求服务器删除声纹
    public void requestVoiceDelete() {
        // Voice id and registration id come from the local store keyed by the username cached in
        // initData, while the token and username sent come from the session at call time.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("sceret", AppConfig.secret);
        params.put("voiceid", voiceStore.getVoiceId(username));
        params.put("regid", voiceStore.getRegId(username));
        params.put("op", "del");
        ApiRequest request = new ApiRequest(((BaseApplication)getApplicationContext()).getUrlConfig().getVoice_Update(), deleteResponseListener, deleteErrorListener, params);
        // A 20 s timeout, four times that of the switch update. Unlike updateVoiceSwitch, no
        // loading dialog is shown here.
        request.setTimeout(20000);
        request.setOptions(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_voice;
    }

    @Override
    protected void initData() {
        // Readiness of the verifier is reported to VerifierInitListener. This runs before the base
        // class's lock routing and before initViews.
        speakerVerifier = SpeakerVerifier.createVerifier(this, new VerifierInitListener(this));
        voiceStore = new FingerprintRiskChecker();
        username = UserSession.getInstance().getUsername();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("" + getResources().getString(R.string.set_voice_identification_string));

        voiceIcon = (ImageView)findViewById(R.id.toggle_identify_limit);
        registerLayout = (RelativeLayout) findViewById(R.id.voice_regist);
        identifyLayout = (RelativeLayout) findViewById(R.id.voice_identify);
        deleteLayout = (RelativeLayout) findViewById(R.id.voice_delete);

        voiceIcon.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        identifyLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

    }

    /**
     * 更新声纹开关
     */

    public void updateVoiceSwitch() {
        // The non-cancelable loading dialog blocks the back key while the request is in flight.
        showLoadingNotCancelable();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("sceret", AppConfig.secret);
        // Sent as a decimal string; for example, voiceSwitch 4 becomes "4".
        params.put("switch", voiceSwitch + "");
        ApiRequest request = new ApiRequest(((BaseApplication)getApplicationContext()).getUrlConfig().getUPDATE_SWITCH(), new SwitchResponseListener(this), switchErrorListener, params);
        // A 5 s timeout. The outcome goes to a fresh SwitchResponseListener or to the shared
        // switchErrorListener.
        request.setTimeout(5000);
        request.setOptions(true, true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);

    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.voice_regist:
                openActivity(RegistVoiceActivity.class);
                break;
            case R.id.voice_identify:
                Bundle bundle = new Bundle();
                // Passes voice_number 1 and fromPage "try_recognition" to the identification
                // screen.
                bundle.putInt("voice_number", 1);
                bundle.putString("fromPage", "try_recognition");
                openActivityWithBundle(VoiceIdentifyActivity.class, bundle);
                break;
            case R.id.voice_delete:
                showDeleteDialog();
                break;
            case R.id.toggle_identify_limit:
                // As in FaceSetttingActivity: 2 (the default) turns an enabled voice off, 4 turns
                // voice on.
                voiceSwitch = voiceStore.getState(username) == 2 ? 2 : 4;
                updateVoiceSwitch();
                break;
        }

    }

    /**
     * 清除本地声纹记录并关闭页面
     */
        final void clearVoiceAndFinish() {
        // Clears the store entries for the username cached in initData, not a fresh session
        // lookup, and then closes the screen.
        voiceStore.clear(username);
        finish();

    }

}
