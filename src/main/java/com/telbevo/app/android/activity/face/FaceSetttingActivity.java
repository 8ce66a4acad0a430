/*
 * Shows the face-lock settings screen for the current session user. onResume reads the face state
 * and draws the switch on when it is 2 and off otherwise. Tapping the switch picks a switch value
 * of 2 or 3 from the voice and face states, then either sends it at once through updateSwitch or
 * first asks for confirmation in a dialog. One dialog field is shared by the confirm and choose
 * dialogs, so onDestroy can dismiss whichever is showing. Requests go on the app's shared request
 * queue with listener objects that take this activity back; startServiceMonitor posts to the
 * face-delete endpoint.
 */
package com.telbevo.app.android.activity.face;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.data.BiometricRiskChecker;
import com.telbevo.app.android.data.FingerprintRiskChecker;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.config.AppConfig;
import com.telbevo.app.android.config.UserSession;

import java.util.HashMap;
import java.util.Map;

public class FaceSetttingActivity extends BaseFragmentActivity{
    ImageView switchView;
    int switchState; // 提交给服务器的开关值
    /**
     * Holds whichever dialog was built last; both dialog builders overwrite it, and
     * showGestureChooseDialog and onDestroy read it to avoid stacking a second dialog or leaving
     * one open.
     */
    Dialog dialog;
    private TextView titleText;
    /**
     * Both checkers are created in initData and are null before it runs; onResume and the switch
     * tap read their states for the session username.
     */
    BiometricRiskChecker faceInfo;
    private FingerprintRiskChecker voiceInfo;
    /**
     * A single error listener instance is shared by the delete request and the switch update.
     */
    Response.ErrorListener errorListener =  new SwitchErrorListener(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_face_setting;
    }

    @Override
    protected void initData() {
        faceInfo = new BiometricRiskChecker();
        voiceInfo = new FingerprintRiskChecker();
    }

    @Override
    protected void initViews() {
        // The switch view is not wired here; onResume looks it up and sets its click listener each
        // time the screen comes back.
        findViewById(R.id.title_layout).setOnClickListener(this);
        findViewById(R.id.lock_face_back).setOnClickListener(this);
        findViewById(R.id.lock_person_test).setOnClickListener(this);
        findViewById(R.id.lock_face_test).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.setting_manager));
    }

    //显示切换确认对话框
    private void showSwitchConfirmDialog() {
        // The view is inflated with a null parent because it becomes the dialog's content. Because
        // of setCancelable(false), back and outside taps do nothing, so only the two buttons can
        // act.
        LayoutInflater factory = LayoutInflater.from(FaceSetttingActivity.this);
        final View textEntryView = factory.inflate(R.layout.dialog_gesture_confirm, null);
        dialog = new Dialog(FaceSetttingActivity.this, R.style.MyDialogStyle);
        TextView titleView = (TextView) textEntryView.findViewById(R.id.gesture);
        TextView msgView = (TextView) textEntryView.findViewById(R.id.gestrue_msg);
        titleView.setText(getResources().getString(R.string.switch_cheange));
        msgView.setText(R.string.tip_switch_change);
        dialog.setCancelable(false);
        dialog.setContentView(textEntryView);
        // Both button handlers are given this activity as their only link back to it.
        textEntryView.findViewById(R.id.cancel_gesture).setOnClickListener(new DismissClickListener(this));
        Button lock = (Button) textEntryView.findViewById(R.id.lock_gesture);
        lock.setText(R.string.enable_tip);
        lock.setOnClickListener(new ConfirmSwitchOffListener(this));
        dialog.show();
    }




    //调用服务器接口，删除人脸数据
    public void startServiceMonitor(){
        // The username is read once and passed to the response listener as well, so the listener
        // works with the same user the request was built for.
        final String key = UserSession.getInstance().getUsername();
        final Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserSession.getInstance().getToken());
        map.put("username", key);
        map.put("sceret", AppConfig.SECRET);
        ApiRequest request = new ApiRequest(((BaseApplication) getApplicationContext()).getApiUrls().getFACE_DELETE(), new FaceDeleteResponseListener(this,key),errorListener, map);
        // Deletion waits up to 20 seconds, against 5 seconds for the switch update.
        request.setTimeout(20000);
        request.setSafeMode(true,true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
    //调用服务器接口，更新开关状态
    public void updateSwitch(boolean isForceChange){
        // The request is asynchronous, so this method returns while the non-cancelable loading
        // indicator is still up.
        showLoadingNotCancelable();
        final String username = UserSession.getInstance().getUsername();
        final Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserSession.getInstance().getToken());
        map.put("username", username);
        map.put("sceret", AppConfig.SECRET);
        // switchState goes as its decimal text, e.g. 3 becomes "3", so callers must set it before
        // calling.
        map.put("switch", switchState + "");
        // isForceChange is not used here except to hand it, with the username, to the response
        // listener.
        ApiRequest request = new ApiRequest(((BaseApplication) getApplicationContext()).getApiUrls().getUPDATE_SWITCH(), new SwitchResponseListener(this,username,isForceChange),errorListener, map);
        request.setTimeout(5000);
        request.setSafeMode(true,true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout:
                finish();
                break;
            // A voice state of 2 forces switchState 3 and goes through the confirmation dialog
            // instead of sending. Otherwise the value follows the face state: state 2, which
            // onResume draws as on, sends 2, any other state sends 3, and updateSwitch(false)
            // sends it without the force flag.
            case R.id.lock_face_setting_switch:
                String username = UserSession.getInstance().getUsername();
                if(voiceInfo.getState(username) == 2){
                    switchState = 3;
                    showSwitchConfirmDialog();
                }else{
                    if(faceInfo.getState(username) == 2){
                        switchState = 2;
                    }else{
                        switchState = 3;
                    }
                    updateSwitch(false);
                }
                break;
            case R.id.lock_person_test:
                openActivity(FaceRecognition2Activity.class);
                break;
            case R.id.lock_face_test:
                // The detection screen gets a boolean "debug" extra set to true, while the
                // person-test row opens its screen with no extras.
                Bundle bundle = new Bundle();
                bundle.putBoolean("debug", true);
                openActivityWithBundle(FaceDetectionVertifyActivity.class,bundle);
                break;
            case R.id.lock_face_back:
                showGestureChooseDialog();
                break;
        }
    }

    //显示选择对话框，已有对话框显示时不再弹出
    private void showGestureChooseDialog() {
        // Nothing happens once the activity is finishing, since a dialog shown for a finishing
        // activity can fail, or while a dialog in the field is showing, so repeated taps do not
        // stack dialogs.
        if(!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
            } else {
                LayoutInflater factory = LayoutInflater.from(FaceSetttingActivity.this);
                final View textEntryView = factory.inflate(R.layout.dialog_gesture_choose, null);
                dialog = new Dialog(FaceSetttingActivity.this, R.style.MyDialogStyle);
                TextView titleView = (TextView) textEntryView.findViewById(R.id.tip_title);
                TextView msgView = (TextView)textEntryView.findViewById(R.id.tip_msg);
                msgView.setText(getResources().getString(R.string.setting_face_detection));
                titleView.setText(getResources().getString(R.string.no_face_detection));
                dialog.setCancelable(false);
                dialog.setContentView(textEntryView);

                Button enableButton = (Button) textEntryView.findViewById(R.id.enable_face);
                enableButton.setText("" + getApplicationContext().getResources().getString(R.string.enable_gesture));
                Button cancelBottom = (Button) textEntryView.findViewById(R.id.cancel_click);
                cancelBottom.setText("" + getApplicationContext().getResources().getString(R.string.enable_disface));
                // The same activity reference is passed to both handlers, which decide what each
                // button does.
                enableButton.setOnClickListener(new TipPositiveListener(this));
                cancelBottom.setOnClickListener(new TipNegativeListener(this));
                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed here so its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch is looked up and wired on every resume, and its drawable is reset from the
        // stored face state, so a change made on another screen shows on return.
        switchView = (ImageView) findViewById(R.id.lock_face_setting_switch);
        switchView.setOnClickListener(this);
        int switch_ = faceInfo.getState(UserSession.getInstance().getUsername());
        if(switch_ == 2){
            switchView.setBackgroundResource(R.drawable.switch_on);
        }else{
            switchView.setBackgroundResource(R.drawable.switch_off);
        }
    }
}
