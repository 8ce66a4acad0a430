/*
 * Runs a camera liveness check, then compares the captured face with the server's record and sends
 * the user on according to the result. initData asks for camera permission and reads the launch
 * extras, and onResume opens the camera through LivenessCameraController, which calls back into
 * this activity as it finds a face, sets steps, reports frames, succeeds or fails. The first found
 * face starts a countdown on the main Handler that hands generated steps to the detector.
 * onSuccess uploads the frame on a background thread, and compareFace turns the reply into a
 * message code sent through messageHandler to onActivityMessage. The flags detecting,
 * askingPermission, exitByUser and finishOnPause decide what pausing, backing out and error
 * dialogs do.
 */
package com.telbevo.app.android.activity.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.FaceBean;
import com.telbevo.app.android.bean.FormFile;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.handler.ActivityMessageListener;
import com.telbevo.app.android.http.HttpUploader;
import com.telbevo.app.android.http.PostParams;
import com.telbevo.app.android.detection.FaceResultListener;
import com.telbevo.app.android.detection.LivenessCameraController;
import com.telbevo.app.android.permissions.FaceVerifyPermissions;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;
import com.telbevo.app.android.weight.faceDetection.AutoRatioImageview;
import com.telbevo.app.android.weight.faceDetection.FaceStepController;

import permissions.dispatcher.PermissionRequest;

public class FaceDetectionVertifyActivity extends BaseActivity implements FaceResultListener, ActivityMessageListener {


    /**
     * Message codes posted by uploadFrame and compareFace to messageHandler and handled in
     * onActivityMessage.
     */
    private final static int SET_FACE_FAIL = 4;

    private final static int SET_FACE_SUCCESS = 3;

    private final static int SET_FACE_RETRY = 5;

    private final static int CLEAR_LOCALCACHE_EXCEPTION= 6;

    private final static int SERVER_NOT_SET_FACE =7;

    private TextView titleView;

    private TextView gestureView;

    private ActivityHandler messageHandler;

    private TextureView textureView;
    private RelativeLayout maskLayout;
    private ImageView progressBar;
    private TextView timeView;
    private RelativeLayout rootLayout;

    private AutoRatioImageview headMask;

    private LivenessCameraController detector;
    private FaceStepController stepController;

    // State
    private boolean detecting;

    /**
     * True unless the screen was opened with from "verification". In that case a pause finishes
     * the screen and any key press closes it.
     */
    private boolean finishOnPause;

    /**
     * countdownTask counts down through this value: it shows 3, 2 and 1, then the start text, and
     * on the next run at -1 it creates the steps. With a 500 ms interval that is five runs over
     * about 2 seconds.
     */
    private int countdown = 3;
    private Handler handler;
    private FaceDao database;

    private String isLogin;

    private ImageView testImage;

    /**
     * Static and visible to other classes: set in initData, cleared on destroy and on successful
     * verification.
     */
    public static boolean running;

    private String from;

    /**
     * From the "facenum" extra, defaulting to 0; together with the notification preference it
     * picks the route taken after a successful match.
     */
    private int faceNum;

    // When true, onPause neither stops the heartbeat service nor clears the app data.
    private boolean exitByUser = false;

    // True while the camera permission is being asked for; the system dialog pauses this screen.
    private boolean askingPermission = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_detection;
    }

    @Override
    protected void initData() {
        // From Android 6.0 the camera needs a runtime grant. askingPermission is set before the
        // request so that the pause caused by the system dialog skips the cleanup in onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askingPermission = true;
            FaceVerifyPermissions.requestCameraPermission(this);
        }
        running = true;
        skipLock = true;
        faceNum = getIntent().getIntExtra("facenum", 0);
        from = getIntent().getStringExtra("from");
        isLogin = getIntent().getStringExtra("islogin");
        database = new FaceDao();
        handler = new Handler();
        messageHandler = new ActivityHandler(this);
        messageHandler.setListener(this);
    }


    @Override
    protected void initViews() {
        testImage = (ImageView) findViewById(R.id.iv_test);
        titleView = (TextView) findViewById(R.id.title_name);
        gestureView = (TextView) findViewById(R.id.face_to_gesture);
        titleView.setText(getString(R.string.face_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        // from must be present in the Intent. Verification mode hides the back button and keeps
        // the screen alive across pauses. Both modes start with the gesture link hidden, and it
        // only appears after a failure.
        if (from.equals("verification")) {
            finishOnPause = false;
            gestureView.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_back).setVisibility(View.INVISIBLE);
        } else {
            finishOnPause = true;
            findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
            gestureView.setVisibility(View.INVISIBLE);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main_rootRel);
        stepController = new FaceStepController(this, rootLayout);
        stepController.setMode(1);
        textureView = (TextureView) findViewById(R.id.main_textureview);
        maskLayout = (RelativeLayout) findViewById(R.id.main_circle_mask);
        maskLayout.setVisibility(View.INVISIBLE);
        progressBar = (ImageView) findViewById(R.id.main_circle_progress_bar);
        timeView = (TextView) findViewById(R.id.main_time);
        gestureView = (TextView) findViewById(R.id.face_to_gesture);
        headMask = (AutoRatioImageview) findViewById(R.id.main_head_mask);
        gestureView.setOnClickListener(this);
        Glide.with(this).load(R.mipmap.face_bg_blue)
                .centerCrop().crossFade().transform(new RoundedCornerTransform(this, 1)).into(headMask);
    }

    @Override
    protected void onViewClick(View v) {
        // Both click paths set exitByUser before finishing, so the following onPause keeps the
        // heartbeat service and the app data.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.tv_back:
                exitByUser = true;
                finish();
                break;
            case R.id.face_to_gesture:
                 exitByUser = true;
                // The link's text decides what it does: showError's cancel branch sets it to the
                // login-again text, which logs out, or to the gesture text, which opens
                // UnlockActivity with "cishu" set to 1.
                if (gestureView.getText().equals(getResources().getString(R.string.dialog_login_again))) {
                    logout();
                } else {
                    intent.setClass(FaceDetectionVertifyActivity.this, UnlockActivity.class);
                    intent.putExtra("cishu",1);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new controller is built and the camera opened on every resume. Resetting detecting and
     * currentStep lets the next found face start the countdown and steps again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        detector = new LivenessCameraController(this);
        detector.setPreviewTextureView(textureView);
        detector.setResultListener(this);
        detector.openCamera();

        detecting = false;
        stepController.currentStep = -1;
    }

    /**
     * Pending countdown and tick callbacks are always removed and detection stopped. While the
     * permission dialog is up, the method returns before any finishing or cleanup.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        detector.stopDetection();
        if (askingPermission) {
            return;
        }

        if (finishOnPause) {
            finish();
        }
        // Any pause not caused by an in-app exit path, for example leaving the app during
        // verification, stops HeartBeatService and clears all data through
        // BaseApplication.clearAllData.
        if (!exitByUser) {
            stopService(new Intent(this, HeartBeatService.class));
            BaseApplication.clearAllData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        stepController.release();
        detector.release();
    }

    /**
     * The detector hands over the captured frame bytes. The upload does blocking network I/O, so
     * it runs on a new thread; the loading indicator shown here is hidden in onActivityMessage.
     */
    @Override
    public void onSuccess(final byte[] img) {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFrame(img);
            }
        }).start();
    }

    @SuppressLint("NewApi")
    public void uploadFrame(byte[] array) {

        // This reads as (SDK above 17 and destroyed) or finishing. isDestroyed is only called on
        // newer versions, while isFinishing is checked on all of them.
        if (Build.VERSION.SDK_INT > 17 && isDestroyed() || isFinishing()) {
            return;
        }
        try {
            // The bytes become a form file in field "image" named "noName". Any exception while
            // building or comparing it posts a retry instead of a failure.
            FormFile file = new FormFile("image", array, "noName");
            compareFace(file);
        } catch (Exception e) {
            messageHandler.sendEmptyMessage(SET_FACE_RETRY);
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void compareFace(FormFile file) {
        PostParams params = new PostParams().addParam("token", AppPreferences.getInstance().getData4()).addParam("username", AppPreferences.getInstance().getData5()).addParam("sceret", AppConstants.secretKey);
        BaseApplication baseApplication = (BaseApplication) this.getApplicationContext();
        // The upload blocks this background thread and returns the response body as a string.
        // messageHandler is also passed to the uploader.
        String json = HttpUploader.upload(baseApplication.getUrls().getCOMPARE_PERSON(), params, file, messageHandler);
        // Checked again after the upload because the user may have left the screen while the
        // request was in flight.
        if (Build.VERSION.SDK_INT > 17 && isDestroyed() || isFinishing()) {
            return;
        }
        // An empty reply or an unparsable null bean leads to a retry, and flag "0" leads to
        // success. error_code "35" and "300025" map to their own codes, any other reply means
        // failure, and a parse exception also counts as failure.
        if (StringUtils.isNotEmpty(json)) {
            try {
                FaceBean faceBean = JsonParser.fromJson(json, FaceBean.class);
                if (faceBean == null) {
                    messageHandler.sendEmptyMessage(SET_FACE_RETRY);
                } else if ("0".equals(faceBean.flag)) {
                    messageHandler.sendEmptyMessage(SET_FACE_SUCCESS);
                } else if ("35".equals(faceBean.error_code)) {
                    messageHandler.sendEmptyMessage(CLEAR_LOCALCACHE_EXCEPTION);
                }else if("300025".equals(faceBean.error_code)) {
                    messageHandler.sendEmptyMessage(SERVER_NOT_SET_FACE);
                } else {
                    messageHandler.sendEmptyMessage(SET_FACE_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(SET_FACE_FAIL);
            }
        } else {
            messageHandler.sendEmptyMessage(SET_FACE_RETRY);
        }
    }

    @Override
    public void onError(int errorCode) {
        // The preview stops before the dialog appears. An unrecognised error code leaves the
        // message empty but still shows the dialog.
        detector.stopPreview();
        String errMsg = "";
        switch (errorCode) {
            case LivenessCameraController.DETECTION_FAIL:
                errMsg = getString(R.string.DETECTION_FAIL);
                break;
            case LivenessCameraController.DETECTION_ACTIONBLEND:
                errMsg = getString(R.string.DETECTION_ACTIONBLEND);
                break;
            case LivenessCameraController.DETECTION_NOTVIDEO:
                errMsg = getString(R.string.DETECTION_NOTVIDEO);
                break;
            case LivenessCameraController.DETECTION_TIMEOUT:
                errMsg = getString(R.string.DETECTION_TIMEOUT);
                break;
            default:
                break;
        }
        if (from.equals("verification")) {
            gestureView.setVisibility(View.VISIBLE);
        } else {
            gestureView.setVisibility(View.INVISIBLE);
        }
        this.showError(errMsg);
    }

    @Override
    public void onFaceFound() {
        // The detector may report a face repeatedly; only the first report starts the countdown,
        // until a retry or resume clears detecting.
        if (detecting) return;
        detecting = true;
        maskLayout.setVisibility(View.VISIBLE);
        // Start Animation
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.telbevo_rotate);
        progressBar.startAnimation(anim);
        handler.post(countdownTask);
    }

    @Override
    public void onStepsSet() {
        // Starts step 0 with a time limit of 10 once the steps exist.
        if (stepController.steps != null) {
            this.onStep(0, 10);
        }
    }

    @Override
    public void onStep(int step, long timeLimit) {
        stepController.showStep(stepController.steps.get(step), timeLimit);
    }

    @Override
    public void onFrame(final long remainTime, final int step) {
        // Only positive remaining times are forwarded. They go through the Handler created in
        // initData, with the step number raised by one.
        if (remainTime > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onTick(remainTime, step + 1);
                }
            });
        }
    }

    /**
     * Error handler
     */
    private void showError(String errMsg) {
        // Confirm clears detecting and restarts detection. Cancel in verification mode keeps the
        // preview running but leaves detecting true, so no new countdown starts, and sets the
        // gesture link text from isGestureAllowed. Cancel in any other mode exits without clearing
        // data.
        DialogHelper.showNoContentDialog(this, getString(R.string.cancel), getString(R.string.try_again),
                errMsg, true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        detecting = false;
                        detector.restartDetection();
                    }

                    @Override
                    public void onCancel() {
                        if (from.equals("verification")) {
                            detecting = true;
                            detector.startPreview();
                            if (AppPreferences.getInstance().isGestureAllowed()) {
                                gestureView.setText(getResources().getString(R.string.gesture_check));
                            } else {
                                gestureView.setText(getResources().getString(R.string.dialog_login_again));
                            }
                        } else {
                            exitByUser = true;
                            finish();
                        }
                    }
                });
    }

    private void showFaceRemovedDialog() {
        // Confirm switches to gesture unlock with "cishu" set to 1; cancel does nothing and leaves
        // the preview stopped.
        DialogHelper.showAlertDialogWithSubmit(this, getString(R.string.try_again), "", getString(R.string.face_detele),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setClass(FaceDetectionVertifyActivity.this, UnlockActivity.class);
                        intent.putExtra("cishu",1);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Once countdown drops below zero, steps are created and passed to the detector and
            // the overlay is hidden; until then the task shows a number or the start text and
            // reschedules itself.
            if (countdown < 0) {
                stepController.createSteps(1);
                detector.setSteps(stepController.steps);
                progressBar.clearAnimation();
                timeView.setVisibility(View.INVISIBLE);
                maskLayout.setVisibility(View.INVISIBLE);
            } else {
                if (countdown > 0) {
                    timeView.setText("" + countdown);
                } else {
                    timeView.setText(getResources().getString(R.string.start));
                }
                // Reposts itself every 500 ms; onPause removes it through
                // removeCallbacksAndMessages.
                handler.postDelayed(this, 500);
                countdown--;
            }
        }
    };

    /**
     * Called on step countdown
     *
     * @param remainTime remain time
     * @param step current step
     */
    private void onTick(long remainTime, int step) {
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityMessage(Activity mainActivity, Message msg) {
        // The loading indicator from onSuccess is hidden for every message code, including ones
        // handled by no case.
        hideLoading();
        switch (msg.what) {
            case SET_FACE_SUCCESS:
                // Flag1 is stored unless the activity is destroyed, even when it is already
                // finishing. With faceNum 0 and no pending "HaveNotification", the screen simply
                // closes with a toast; otherwise the QR code id is set to "boundtest" and
                // MainActivity opens. Both routes set exitByUser so onPause keeps the session.
                if (Build.VERSION.SDK_INT > 17 && isDestroyed()) {
                    return;
                }
                AppPreferences.getInstance().setFlag1(true);
                if (isFinishing()) {
                    return;
                }
                if (faceNum == 0 && !AppPreferences.getInstance().getNotification().equals("HaveNotification")) {
                    exitByUser=true;
                    finish();
                    running = false;
                    showToastRes(R.string.identify_success);
                } else {
                    AppPreferences.getInstance().setQrCodeId("boundtest");
                    Intent intent=new Intent();
                    intent.setClass(this,MainActivity.class);
                    startActivity(intent);
                    exitByUser=true;
                    running = false;
                    finish();
                }
                break;
            case SET_FACE_FAIL:
                // The gesture link is shown only in verification mode, the same as in onError.
                if (from.equals("verification")) {
                    gestureView.setVisibility(View.VISIBLE);
                } else {
                    gestureView.setVisibility(View.INVISIBLE);
                }
                detector.stopPreview();
                String text =getString(R.string.identify_fail_title);
                showError(text);
                break;
            case SET_FACE_RETRY:
                detecting = false;
                detector.restartDetection();
                break;
            // The local FaceDao table is recreated before the user is offered gesture unlock
            // instead.
            case CLEAR_LOCALCACHE_EXCEPTION:
                detector.stopPreview();
                database.recreateTable();
                showFaceRemovedDialog();
                break;
            case SERVER_NOT_SET_FACE:
                detector.stopPreview();
                // Stores the "login_again" marker; the dialog's confirm logs out, and cancel
                // leaves the preview stopped.
                AppPreferences.getInstance().setLoginAgain("login_again");
                DialogHelper.showAlertDialogWithSubmit(this, getString(R.string.try_again),getString(R.string.dialog_alert), getString(R.string.err_exception),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                 logout();
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside verification mode any key, not only back, closes the screen. In verification
        // mode a first back press shows a hint; a second within 2000 ms records
        // "biological_no_login" when isLogin is "login", finishes and clears all data.
        if (finishOnPause) {
            exitByUser = true;
            finish();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    showToastRes(R.string.please_again);
                    lastBackTime = System.currentTimeMillis();
                } else {
                    if ("login".equals(isLogin)) {
                        AppPreferences.getInstance().setBiologicalLogin("biological_no_login");
                    }
                    finish();
                    BaseApplication.clearAllData();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts at 0, so the first back press is always treated as more than 2 seconds after the
     * last.
     */
    private long lastBackTime = 0;

    /**
     * Forwards the permission result to the permission dispatcher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FaceVerifyPermissions.handleCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Each permission outcome clears askingPermission, so later pauses run the normal cleanup.
     */
    public void onCameraGranted() {
        askingPermission = false;
    }

    /**
     * Shows the rationale for the pending camera request and lets the user continue or abandon it.
     */
    public void requestCameraPermission(PermissionRequest request) {
        showPermissionRationale(R.string.permission_camer_rationale, request);
    }

    public void onCameraDenied() {
        askingPermission = false;
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onCameraNeverAskAgain() {
        askingPermission = false;
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the camera permission rationale dialog.
     */
    private void showPermissionRationale(final int messageResId, final PermissionRequest request) {
        // The dialog cannot be dismissed, so the user must choose allow, which continues the
        // request, or refuse, which cancels it.
        new AlertDialog.Builder(this)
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
}
