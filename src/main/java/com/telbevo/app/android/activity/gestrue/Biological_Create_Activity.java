/*
 * Shows the biometric enrolment screen, with one row each for face and voice. onResume reads both
 * states for the session user and labels each row as not registered in red when the state is 0 and
 * as registered otherwise. Tapping a row whose state is 0 either asks for permissions through
 * PermissionHelper3 on Android 6.0 and later, with the grant results handed back to it in
 * onRequestPermissionsResult, or opens the enrolment screen directly on older versions. The title
 * bar, the skip button and the hardware back key each set the session entry flag to "regist", open
 * MainActivity and finish this screen.
 */
package com.telbevo.app.android.activity.gestrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import dialog.callback.ConfirmCallback;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.face.FaceRecognition2Activity;
import com.telbevo.app.android.activity.face.FaceSetttingActivity;
import com.telbevo.app.android.activity.voice.RegistVoiceActivity;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.data.BiometricRiskChecker;
import com.telbevo.app.android.data.FingerprintRiskChecker;
import com.telbevo.app.android.permission.PermissionHelper3;
import com.telbevo.app.android.config.UserSession;

public class Biological_Create_Activity extends BaseFragmentActivity{
	
	private BiometricRiskChecker faceInfo;
	private FingerprintRiskChecker voiceInfo;
	private TextView titleText;
	private int faceState;
	private int voiceState;
	private TextView faceStatusText;
	private TextView voiceStatusText;
	

	@Override
	protected int getLayoutResId() {

		return R.layout.activity_biological_create;
	}

	@Override
	protected void initData() {
		skipUnlock = true;
		setTitle(Color.parseColor("#9D8DBE"));
		faceInfo = new BiometricRiskChecker();
		voiceInfo = new FingerprintRiskChecker();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.title_layout).setOnClickListener(this);
		findViewById(R.id.face_create_row).setOnClickListener(this);
		findViewById(R.id.voice_create_row).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.biometrics);
		faceStatusText = (TextView)findViewById(R.id.face_status);
		voiceStatusText = (TextView)findViewById(R.id.voice_status);
		findViewById(R.id.voice_skip).setOnClickListener(this);
	}

    //显示带两个按钮且不可取消的提示框
    private void showOptionDialog(int resid,final ConfirmCallback confirmCallback){

        // Both buttons share the same callback. Since the dialog is not cancelable, the user must
        // pick one of the two buttons to close it.
        new AlertDialog.Builder(this).setPositiveButton(R.string.proceed, new OptionPositiveListener(this, confirmCallback))
                .setNegativeButton(R.string.enable_vip, new OptionNegativeListener(this, confirmCallback))
                .setCancelable(false).setMessage(resid).show();
    }

    /**
     * The face and voice variants differ only in the message resource passed on.
     */
    public void showFaceDialog(final ConfirmCallback confirmCallback){
        showOptionDialog(R.string.vip_message_face, confirmCallback);
    }

    public void showVoiceDialog(final ConfirmCallback confirmCallback){
        showOptionDialog(R.string.vip_message_voice,confirmCallback);
    }

	public void onScreenUnlocked() {
	}

	public void onScreenLocked() {
	}

	/**
	 * Opens voice registration with "to" set to "regist" only when the voice state is 0; any other
	 * state does nothing.
	 */
	public void startServiceMonitor() {
		int switch_ = voiceInfo.getState(UserSession.getInstance().getUsername());
		if(switch_ == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("to", "regist");
			openActivityWithBundle(RegistVoiceActivity.class,bundle);
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {

		// This exit, the skip button and the back key run the same three steps: set the entry
		// flag, open MainActivity, finish.
		case R.id.title_layout:
			UserSession.getInstance().setEntryFlag("regist");
			openActivity(MainActivity.class);
			this.finish();
			break;
		case R.id.voice_skip:
			UserSession.getInstance().setEntryFlag("regist");
			openActivity(MainActivity.class);
			this.finish();
			break;
		case R.id.face_create_row:

			// Any face state other than 0 makes the tap do nothing; only an unregistered face
			// starts enrolment.
			int check = faceInfo.getState(UserSession.getInstance().getUsername());

				if (check == 0) {

					// From Android 6.0 runtime permissions must be requested, so PermissionHelper3
					// takes over; older versions grant them at install, so the screen opens at
					// once with an empty bundle.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						PermissionHelper3.requestFacePermissions(this);
					} else {
					Bundle bundle = new Bundle();
					openActivityWithBundle(FaceRecognition2Activity.class,bundle);
				}
			}

			break;
		case R.id.voice_create_row:
			int switch_ = voiceInfo.getState(UserSession.getInstance().getUsername());

				if (switch_ == 0) {
					// Same split as the face row; the older-version path passes "to" = "regist",
					// as startServiceMonitor does.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						PermissionHelper3.requestVoicePermissions(this);
					} else {
					Bundle bundle = new Bundle();
					bundle.putString("to", "regist");
					openActivityWithBundle(RegistVoiceActivity.class, bundle);
				}
			}
			break;
		}
	}
	
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	//监听手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back so the default handling does not also run; the screen is
		// replaced by MainActivity with the entry flag set.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			UserSession.getInstance().setEntryFlag("regist");
			openActivity(MainActivity.class);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    public void onVoiceBack() {

    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant results are forwarded after the superclass call so PermissionHelper3 can act
		// on the requests it started.
		PermissionHelper3.onPermissionsResult(this, requestCode, grantResults);
	}

    @Override
    protected void onResume() {
        super.onResume();
   	    // Both states are read again on every resume so the labels refresh after returning from an
   	    // enrolment screen; any non-zero state counts as registered.
   	    faceState = faceInfo.getState(UserSession.getInstance().getUsername());
		voiceState = voiceInfo.getState(UserSession.getInstance().getUsername());
		if(faceState == 0){
			faceStatusText.setText("(" + getString(R.string.no_regist) + ")");
			faceStatusText.setTextColor(Color.RED);
		}else{
			faceStatusText.setText("(" + getString(R.string.is_regist) + ")");
			faceStatusText.setTextColor(Color.parseColor("#5F998D"));
		}
		if(voiceState == 0){
			voiceStatusText.setText("(" + getString(R.string.no_regist) + ")");
			voiceStatusText.setTextColor(Color.RED);
		}else{
			voiceStatusText.setText("(" + getString(R.string.is_regist) + ")");
			voiceStatusText.setTextColor(Color.parseColor("#5F998D"));
		}
    }

	public void applyStatusBarTint() {

	}

	/**
	 * Opens face enrolment when the face state is 0 and the face settings screen for any other
	 * state.
	 */
	public void recheckLockStatus(){
		int check = faceInfo.getState(UserSession.getInstance().getUsername());
		if(check == 0){
			openActivity(FaceRecognition2Activity.class);
		}else{
			openActivity(FaceSetttingActivity.class);
		}
	}
	

}
