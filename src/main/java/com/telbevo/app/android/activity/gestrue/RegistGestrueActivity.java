/*
 * Registers a gesture pattern for the user named in the launching intent. initData reads the
 * "from" and "username" extras, then initViews finds the views and binds the GestureLockView3 in
 * "regist" mode with a GestureListener. onScreenUnlocked uploads the session's gesture,
 * recheckLockStatus commits the phone binding with empty mobile and code, and onScreenLocked shows
 * a two-button confirm dialog. Both request methods rebuild the shared params map before queueing
 * a request.
 */
package com.telbevo.app.android.activity.gestrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.dialog.ConfirmDialog;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.store.ConfigStore;
import com.telbevo.app.android.weight.GestureLockView3;

import java.util.HashMap;
import java.util.Map;

public class RegistGestrueActivity extends BaseFragmentActivity {
    String fromSource;
    private Map<String, String> params;
    RegistGestrueActivity self;
    private TextView titleText;
    GestureLockView3 gestureLockView;
    ConfigStore gestureStore;
    String username;
    private RelativeLayout rootLayout;

    TextView tipText;

    /**
     * Must run after initViews has assigned gestureLockView, otherwise configure is called on
     * null; the "regist" mode string and this activity are given to the view before the listener
     * is attached.
     */
    private void startServiceMonitor() {
        gestureLockView.configure("regist", self);
        this.gestureLockView.setListener(new GestureListener(this));
    }

    /**
     * Sends the gesture currently held in UserSession, with the session token and the intent's
     * username, to the gesture-upload endpoint under action "upload"; the outcome goes to
     * UploadSuccessListener or UploadErrorListener.
     */
    final void onScreenUnlocked() {
        this.params = new HashMap<>();
        this.params.put("gesture", UserSession.getInstance().getGesture());
        this.params.put("token", UserSession.getInstance().getToken());
        this.params.put("username", this.username);
        this.params.put("action", "upload");
        this.params.put("sceret", AppConfig.secret);
        ApiRequest request = new ApiRequest(((BaseApplication) getApplicationContext()).getApiService().getUp_Gesture(), new UploadSuccessListener(this), new UploadErrorListener(this), this.params);
        request.setDialog(true, true);
        RequestManager.getInstance(this.self).getRequestQueue().add(request);
    }

    /**
     * Builds an error-styled confirm dialog whose button presses are handled by
     * DialogConfirmListener2.
     */
    final void onScreenLocked() {
        ConfirmDialog confirmDialog2 = new ConfirmDialog(this.self);
        confirmDialog2.setIcon(R.drawable.dialog_icon_error);
        confirmDialog2.setTitle(getString(R.string.dialog_login_error));
        confirmDialog2.setMessage(getString(R.string.dialog_info_gesture));
        confirmDialog2.setNegativeText(this.getString(R.string.dialog_regist_no));
        confirmDialog2.setPositiveText(this.getString(R.string.dialog_yes));
        // The dialog is configured and shown here.
        confirmDialog2.setButtonListener(new DialogConfirmListener2(this));
        confirmDialog2.show();
    }

    /**
     * Posts to the commit-tel endpoint with mobile and code sent as empty strings, replacing
     * whatever params map an earlier upload left behind, and allows 20000 ms before the request
     * times out.
     */
    final void recheckLockStatus() {
        this.params = new HashMap<>();
        this.params.put("gesture", UserSession.getInstance().getGesture());
        this.params.put("token", UserSession.getInstance().getToken());
        this.params.put("username", this.username);
        this.params.put("mobile", "");
        this.params.put("code", "");
        this.params.put("sceret", AppConfig.secret);
        ApiRequest request = new ApiRequest(((BaseApplication) this.getApplicationContext()).getApiService().getCommit_tel(), new CommitTelSuccessListener(this), new CommitTelErrorListener(this), this.params);
        request.setTimeout(20000);
        request.setDialog(true, true);
        RequestManager.getInstance(self).getRequestQueue().add(request);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_regest_gesture_2;
    }

    @Override
    protected void initData() {
        self = this;
        // Sets the inherited skipUnlock flag and adds this activity to AppConfig.activityList, so
        // code holding that list can reach it.
        skipUnlock = true;
        AppConfig.activityList.add(this);
        fromSource = getIntent().getStringExtra("from");
        username = getIntent().getStringExtra("username");
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_adv);
        rootLayout.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.title_security_gesture));
        gestureLockView = (GestureLockView3) findViewById(R.id.gesture_lock_view);
        tipText = (TextView) findViewById(R.id.tip_textView);
        gestureStore = new ConfigStore();
        startServiceMonitor();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Back only leads to login when the "from" extra is not "fingesture": the token is blanked
        // first, so the login screen starts without a session. The event is still passed to super
        // in every case.
        if (i == KeyEvent.KEYCODE_BACK && !fromSource.equals("fingesture")) {
            UserSession.getInstance().setToken("");
            openActivity(LoginActivity.class);
            self.finish();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    protected void onViewClick(View view) {

    }
}
