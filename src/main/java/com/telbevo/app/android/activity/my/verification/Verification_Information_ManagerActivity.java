/*
 * Shows whether face and voice data are enrolled for the current user and opens the enrollment or
 * settings screen for face, voice or gesture. onResume reads both states from FaceDao and
 * VoiceBiz, and a red icon marks state 0, meaning not enrolled. On API 23 and above, face and
 * voice taps go through VerificationPermissions, which is handed this activity and the permission
 * results. The public open, denied and never-ask-again methods and the two rationale methods serve
 * that flow. The rationale dialog lets the user continue or cancel the pending PermissionRequest.
 */
package com.telbevo.app.android.activity.my.verification;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.face.FaceRecognitionActivity;
import com.telbevo.app.android.activity.voice.RegistVoiceActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.permissions.VerificationPermissions;

public class Verification_Information_ManagerActivity extends BaseActivity {
    private ImageView ivFaceIcon,ivVoiceIcon;
    private FaceDao faceInfoDao;
    private VoiceBiz voiceInfoDao;
    /**
     * Cached in onResume and used only by the below-API-23 branches of onViewClick.
     */
    private int faceStatus,voiceStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_information_manager;
    }

    @Override
    protected void initData() {
        //初始化头布局
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.bioinformation_mode);
        setBackClick();
    }

    @Override
    protected void initViews() {
        faceInfoDao = new FaceDao(); //人脸识别
        voiceInfoDao = new VoiceBiz();  //语音验证
       ivFaceIcon = (ImageView) findViewById(R.id.iv_icon_face);
        ivVoiceIcon = (ImageView) findViewById(R.id.iv_icon_voice);
        //点击事件
        findViewById(R.id.rl_face_info).setOnClickListener(this);
        findViewById(R.id.rl_voice_info).setOnClickListener(this);
        findViewById(R.id.rl_gesture_verification).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示状态信息
        faceStatus = faceInfoDao.getSettingStatus(AppPreferences.getInstance().getData5());
        voiceStatus = voiceInfoDao.getVoiceState(AppPreferences.getInstance().getData5());
        // Only state 0 gets the red icon; states 1 and 2 both count as enrolled.
        if (faceStatus == 0){
            ivFaceIcon.setImageResource(R.mipmap.icon_face_info_red);
        } else {
            ivFaceIcon.setImageResource(R.mipmap.icon_face_info);
        }
        if (voiceStatus == 0){
            ivVoiceIcon.setImageResource(R.mipmap.icon_voice_info_red);
        } else {
            ivVoiceIcon.setImageResource(R.mipmap.icon_voice_info);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.rl_face_info:
                // On API 23 and above the page opens only through the runtime permission flow,
                // which is expected to call openFaceSettings once the permission is granted. Below 23,
                // permissions are granted at install time, so the page opens directly.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    VerificationPermissions.requestCameraPermission(this);
                }else {
                    if (faceStatus == 0){
                        startPage(FaceRecognitionActivity.class);
                    }else {
                        startPage(FaceInfoSetActivity.class);
                    }
                }
                break;
            case R.id.rl_voice_info:
                // Voice needs the audio and storage permission request on API 23 and above. Below
                // it, the cached voiceStatus picks registration (0) or the settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    VerificationPermissions.requestAudioStoragePermission(this);
                }else {
                    if (voiceStatus == 0) {
                        startPage(RegistVoiceActivity.class);
                    }else{
                        startPage(VoiceInfoSetActivity.class);
                    }
                }
                break;
            case R.id.rl_gesture_verification:
                // Gesture settings open directly, with no permission step and no state check.
                Intent intent = new Intent(this, GestureInfoSetActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed to VerificationPermissions along with this activity, so that flow can
        // call back into the methods below.
        VerificationPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void onAudioStorageDenied() {
    }

    public void onAudioStorageNeverAskAgain() {
    }

    public void openFaceSettings() {
        // Reads the state again at call time instead of using the cached faceStatus, then opens
        // enrollment for 0 and settings otherwise.
        int faceState = faceInfoDao.getSettingStatus(AppPreferences.getInstance().getData5());
        if (faceState == 0) {
            startPage(FaceRecognitionActivity.class);
        } else {
            startPage(FaceInfoSetActivity.class);
        }
    }

    public void onCameraDenied() {
    }

    public void openVoiceSettings() {
        // Same choice for voice: state 0 opens registration, and any other state opens the voice
        // settings screen.
        int voiceState = voiceInfoDao.getVoiceState(AppPreferences.getInstance().getData5());
        if (voiceState == 0) {
            startPage(RegistVoiceActivity.class);
        }else {
            startPage(VoiceInfoSetActivity.class);
        }
    }

    public void onCameraNeverAskAgain() {
    }

    private void showPermissionRationale(int messageResId, final permissions.dispatcher.PermissionRequest request) {
        // The dialog cannot be cancelled, so the user must choose. Allow calls proceed to continue
        // the permission request, and refuse calls cancel to abort it.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                                request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    public void requestCameraPermission(permissions.dispatcher.PermissionRequest request) {
        // Gives the rationale dialog the camera message for the face permission request.
        showPermissionRationale(R.string.permission_camer_rationale, request);
    }

    public void requestStoragePermission(permissions.dispatcher.PermissionRequest request) {
        // Gives the rationale dialog the storage message for the voice permission request.
        showPermissionRationale(R.string.permission_store_rationale, request);
    }
}
