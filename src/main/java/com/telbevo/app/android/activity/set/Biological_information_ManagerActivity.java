/*
 * Shows whether the current user has face and voice data registered, and opens the matching
 * registration or settings screen. Each check calls getCount with the session username on
 * faceHelper or voiceHelper, and a count of zero means nothing is registered. On Android 6.0 (API
 * 23) and later, a tap first goes through PermissionHelper, and the permission result is passed
 * back to it from onRequestPermissionsResult. On older versions the screen is chosen directly.
 * onResume repeats the checks, so the labels reflect changes made on the screens this activity
 * opened.
 */
package com.telbevo.app.android.activity.set;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.face.FaceRecognition2Activity;
import com.telbevo.app.android.activity.face.FaceSetttingActivity;
import com.telbevo.app.android.activity.voice.RegistVoiceActivity;
import com.telbevo.app.android.activity.voice.VoiceSetActivity;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.db.BiometricRiskChecker;
import com.telbevo.app.android.db.FingerprintRiskChecker;
import com.telbevo.app.android.permission.PermissionHelper;

import a.a.a_2;

public class Biological_information_ManagerActivity extends
	BaseFragmentActivity {

private BiometricRiskChecker faceHelper;
private FingerprintRiskChecker voiceHelper;
private TextView faceStatusView;
private TextView voiceStatusView;
private TextView titleView;


/**
 * Builds a dialog that the back key and outside taps cannot cancel. Both buttons pass the same
 * callback, along with this activity, to their listeners.
 */
private void showConfirmDialog(int message, final a_2 callback) {
    new android.support.v7.app.AlertDialog.Builder(this)
            .setPositiveButton(R.string.yes, new DialogConfirmListener(this, callback))
            .setNegativeButton(R.string.lib_go_activity_cannel, new DialogCancelListener(this, callback))
            .setCancelable(false)
            .setMessage(message)
            .show();
}

/**
 * Prompts for the face test.
 */
public void showFaceConfirm(a_2 callback) {
    showConfirmDialog(R.string.lib_go_activity_face_need_identity, callback);
}

public void showVoiceConfirm(a_2 callback) {
    showConfirmDialog(R.string.lib_go_activity_voice_need_identity, callback);
}


@Override
protected int getLayoutResId() {
	return R.layout.activity_biological_information_manager;
}

@Override
protected void initData() {
	setTitle(Color.parseColor("#9D8DBE"));
	//初始化FaceKey的判断
    faceHelper = new BiometricRiskChecker();
	//初始化VoiceKey的判断
    voiceHelper = new FingerprintRiskChecker();
}

@Override
protected void initViews() {
	// Replaces the checkers created in initData with new instances.
	faceHelper = new BiometricRiskChecker();
	voiceHelper = new FingerprintRiskChecker();
	findViewById(R.id.back).setOnClickListener(this);
	findViewById(R.id.serach_borad).setOnClickListener(this);
	findViewById(R.id.name_borad).setOnClickListener(this);
	titleView = (TextView) findViewById(R.id.page_title);
	titleView.setText(R.string.set_biological_information_manager_text);
	faceStatusView = (TextView) findViewById(R.id.serach_status);
	voiceStatusView = (TextView) findViewById(R.id.name_status);
}
/**
 * 打开声纹注册或声纹设置页面
 */
public void startServiceMonitor() {
	// Zero stored voice entries for the user opens registration. Any other count opens the voice
	// settings screen.
	if(voiceHelper.getCount(UserSession.getInstance().getUsername()) == 0){
		openActivity(RegistVoiceActivity.class);
	} else {
		openActivity(VoiceSetActivity.class);
	}
}


@Override
protected void onViewClick(View view) {
	switch (view.getId()) {
	case R.id.back:
		finish();
		break;
	case R.id.serach_borad: {
		// From API 23 the face screen is not opened here. PermissionHelper requests the
		// permissions, and the outcome arrives in onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			PermissionHelper.requestFacePermission(this);
		} else {
			// Same choice as recheckLockStatus: registration when the user has no face entries,
			// settings otherwise.
			if(faceHelper.getCount(UserSession.getInstance().getUsername()) == 0){
				this.openActivity(FaceRecognition2Activity.class);
			} else {
				openActivity(FaceSetttingActivity.class);
			}
		}
		break;
	}
	case R.id.name_borad:{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Voice follows the same permission path. Below API 23 the choice matches
			// startServiceMonitor.
			PermissionHelper.requestVoicePermission(this);
		} else {
			if(voiceHelper.getCount(UserSession.getInstance().getUsername()) == 0){

				openActivity(RegistVoiceActivity.class);
			} else {
				openActivity(VoiceSetActivity.class);
			}
		}
		break;
	}
	}
}

@Override
public void onRequestPermissionsResult(int requestCode,
									String permissions[], int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	// Forwards the request code and grant results to PermissionHelper so it can act on the
	// outcome.
	PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
}



public void onScreenUnlocked() {

}

public void onVoiceRemoved() {


}



public void onScreenLocked() {


}

/**
 * 打开人脸注册或人脸设置页面
 */
public void recheckLockStatus() {
	// Opens face registration when the user has no face entries, and face settings otherwise.
	if(faceHelper.getCount(UserSession.getInstance().getUsername()) == 0){
		this.openActivity(FaceRecognition2Activity.class);
	} else {
		openActivity(FaceSetttingActivity.class);
	}
}

public void applyStatusBarTint(){



}

@Override
protected void onResume() {

	// Runs on every resume, before super.onResume, so returning from registration updates both
	// labels. A zero count shows red not-registered text, and any other count shows registered
	// text in #5F998D.
	if(faceHelper.getCount(UserSession.getInstance().getUsername()) == 0){
		faceStatusView.setText("("+getString(R.string.app_no_registered)+")");
		faceStatusView.setTextColor(Color.RED);
	}else{
		faceStatusView.setText("("+getString(R.string.app_registered)+")");
		faceStatusView.setTextColor(Color.parseColor("#5F998D"));
	}
	if(voiceHelper.getCount(UserSession.getInstance().getUsername()) == 0){
		voiceStatusView.setText("("+getString(R.string.app_no_registered)+")");
		voiceStatusView.setTextColor(Color.RED);
	}else{
		voiceStatusView.setText("("+getString(R.string.app_registered)+")");
		voiceStatusView.setTextColor(Color.parseColor("#5F998D"));
	}

	super.onResume();
}

}
