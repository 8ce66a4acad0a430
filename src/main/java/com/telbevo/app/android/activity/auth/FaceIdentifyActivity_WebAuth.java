/*
 * Runs a face-liveness check and then answers a sign-in request for the current user. The request
 * details arrive as intent extras. When the camera controller reports a face, a short on-screen
 * countdown starts, and it then hands detection steps to the controller. The captured image comes
 * back through onSuccess and is uploaded on a worker thread to a face-compare endpoint. The parsed
 * outcome becomes a numbered message that onActivityMessage handles: a match sends a one-key
 * authorisation or a QR confirmation, failures show retry dialogs, and the cancel button sends a
 * refusal.
 */
package com.telbevo.app.android.activity.auth;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.face.FaceRecognitionActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.FaceBean;
import com.telbevo.app.android.bean.FormFile;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.detection.FaceResultListener;
import com.telbevo.app.android.detection.LivenessCameraController;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.handler.ActivityMessageListener;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.HttpUploader;
import com.telbevo.app.android.http.PostParams;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.permissions.FaceIdentifyPermissions;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.LocationUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;
import com.telbevo.app.android.weight.faceDetection.AutoRatioImageview;
import com.telbevo.app.android.weight.faceDetection.FaceStepController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class FaceIdentifyActivity_WebAuth extends BaseActivity implements FaceResultListener, ActivityMessageListener {

    /**
     * Set true in initData and false in onDestroy. Because it is public and static, other code can
     * see whether an instance of this screen is live, and all instances share the one value.
     */
    public static boolean isActive = false; //标记该界面是否处于活动状态

    private TextView appNameText;
    private TextView actionText;
    private ImageView boundLogoView;
    private TextureView textureView;
    private RelativeLayout rootLayout;
    private AutoRatioImageview headMaskView;
    private RelativeLayout circleMaskView;
    private ImageView progressBarView;

    private TextView timeText;
    private TextView gestureText;
    private LivenessCameraController cameraController;
    private Handler uiHandler;
    private FaceStepController faceDetector;
    /**
     * Guards onFaceFound so the countdown is posted once per detection round. It is cleared in
     * onResume, on message 5 and on the error dialog's retry.
     */
    private boolean countdownStarted;
    /**
     * The value countdownRunnable shows, decremented on each run. It starts at 3 and nothing in
     * this class sets it back, so once it has gone below zero any later post goes straight to step
     * creation.
     */
    private int countdown = 3;


    /**
     * Receives the outcome codes 3 to 7 sent by compareFace and uploadFaceImage and passes them to
     * onActivityMessage, the listener set in initData.
     */
    private ActivityHandler messageHandler;

    private LocationClient locationClient;

    private String username;
    private String appName;
    private String appLogo;
    private String action;
    private String once;
    private String ip;
    private String qrCode;
    /**
     * Read from the iscan extra with default 0. It selects which server call is used on a match
     * and on cancel.
     */
    private int scanMode;
    private String qrCodeId;
    /**
     * Filled once by checkNetworkInfo in initData and reused by submitAuthOneKey and refuseAuth.
     * Both are empty strings when no network is available at that moment.
     */
    private String wifiName;
    private String wifiMac;
    private FaceDao userDatabase;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faceidentify_webauth;
    }

    @Override
    protected void initData() {
        // The camera permission is requested at run time only on API 23 and above, where runtime
        // permissions apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FaceIdentifyPermissions.requestCameraPermission(this);
        }
        // Runs before the extras are read, so wifiName and wifiMac are set before any request that
        // sends them.
        checkNetworkInfo();
        Intent intent = getIntent();
        scanMode = intent.getIntExtra("iscan", 0);
        qrCodeId = intent.getStringExtra("qrcodeid");
        qrCode = intent.getStringExtra("qrcode");
        username = intent.getStringExtra("username");
        appName = intent.getStringExtra("appname");
        action = intent.getStringExtra("action");
        once = intent.getStringExtra("once");
        appLogo = intent.getStringExtra("applogo");
        ip = intent.getStringExtra("ip");

        // The location client belongs to the application object. It is configured and started here
        // and stopped in onDestroy.
        locationClient = ((BaseApplication) getApplication()).locationClient;
        LocationUtil.initLocationOption(locationClient);
        locationClient.start();
        isActive = true;
        skipLock = true;
        userDatabase = new FaceDao();
        uiHandler = new Handler();
        // Both handlers are created here, so uiHandler binds to the looper of the thread that runs
        // initData, and posts to it run on that thread.
        messageHandler = new ActivityHandler(this);
        messageHandler.setListener(this);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.face_auth_cancel).setOnClickListener(this);
        appNameText = (TextView) findViewById(R.id.tv_auth_appname);
        actionText = (TextView) findViewById(R.id.tv_auth_action);
        boundLogoView = (ImageView) findViewById(R.id.bound_logo);
        findViewById(R.id.face_auth_cancel).setOnClickListener(this);
        appNameText.setText(appName);
        actionText.setText(action);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_web_rootRel);
        // The steps themselves are only built when the countdown ends, through createSteps in
        // countdownRunnable.
        faceDetector = new FaceStepController(this, rootLayout);
        faceDetector.setMode(2);

        textureView = (TextureView) findViewById(R.id.web_textureview);
        circleMaskView = (RelativeLayout) findViewById(R.id.web_circle_mask);
        // The circle mask and its rotating progress image stay hidden until onFaceFound shows
        // them.
        circleMaskView.setVisibility(View.INVISIBLE);
        headMaskView = (AutoRatioImageview) findViewById(R.id.web_head_mask);
        // The face frame is a local drawable. The logo below is loaded from the applogo extra,
        // with placeholder and error images.
        Glide.with(this).load(Integer.valueOf(R.mipmap.face_bg_blue))
                .centerCrop().crossFade().transform(new RoundedCornerTransform(this, 1))
                .into(headMaskView);
        progressBarView = (ImageView) findViewById(R.id.web_circle_progress_bar);
        timeText = (TextView) findViewById(R.id.web_time);

        gestureText = (TextView) findViewById(R.id.face_to_gesture);
        gestureText.setVisibility(View.INVISIBLE);

        Glide.with(this).load(appLogo)
                .centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_error)
                .crossFade().transform(new RoundedCornerTransform(this, 5))
                .into(boundLogoView);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // A new camera controller is built on every resume and wired to this activity as its
        // result listener before the camera opens.
        cameraController = new LivenessCameraController(this);
        cameraController.setPreviewTextureView(textureView);
        cameraController.setResultListener(this);
        cameraController.openCamera();
        // Reset so the next onFaceFound runs the countdown again. currentStep -1 marks that no step
        // has run yet.
        countdownStarted = false;
        faceDetector.currentStep = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback, including a running countdownRunnable and
        // any queued onFrame updates, so none of them touch views while paused.
        uiHandler.removeCallbacksAndMessages(null);
        cameraController.stopDetection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and clears isActive, then releases the step and camera
        // controllers before deciding whether to reopen face recognition.
        locationClient.stop();
        isActive = false;
        faceDetector.release();
        cameraController.release();
        finishOrReopenFaceRecognition();
    }

    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back needs two presses within two seconds. Because lastBackPressTime starts at 0,
            // the first press is always far enough apart and only shows the hint. A press 1500 ms
            // later gives 1500, which is not over 2000, so the screen finishes and application
            // data is cleared. A gap of exactly 2000 ms also counts as the second press.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
                showToastRes(R.string.please_again);
                lastBackPressTime = System.currentTimeMillis();
            }else {
                finish();
                BaseApplication.clearAllData();
            }

        } else {
            // Other keys keep the default handling and its return value.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * With a network the screen just finishes. Offline, face recognition is reopened only when the
     * isFromFace preference is set. That flag is cleared first, so the reopen happens once, with
     * the from and facenum extras, before this screen finishes.
     */
    public void finishOrReopenFaceRecognition() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            finish();
        } else {
            if (AppPreferences.getInstance().isFromFace()) {
                AppPreferences.getInstance().setFromFace(false);
                Intent intent = new Intent(getApplicationContext(), FaceRecognitionActivity.class);
                intent.putExtra("from", "backgroud");
                intent.putExtra("facenum", 1);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onSuccess(final byte imgs[]) {
        // The loading indicator stays up until a message case or a server reply hides it. The
        // upload blocks, so it runs on a new thread instead of the caller's.
        showLoading();
        new Thread(new Runnable() {
            public void run() {
                uploadFaceImage(imgs);
            }
        }).start();
    }

    @SuppressLint("NewApi")
    public void uploadFaceImage(byte[] paramArrayOfByte) {
        // Checked again on the worker thread because the activity may have closed between capture
        // and this point.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        try {
            // The bytes are sent as a form field named image with a fixed file name.
            FormFile formFile = new FormFile("image", paramArrayOfByte, "noName");

            // 上传文件
            compareFace(formFile);
        } catch (Exception e) {
            // Any exception while building or sending the form becomes message 5, which restarts
            // detection quietly instead of showing an error.
            messageHandler.sendEmptyMessage(5);
            e.printStackTrace();
        }
    }

    /**
     * 人脸识别
     *
     * @param formFile
     */
    @SuppressLint("NewApi")
    public void compareFace(FormFile formFile) {
        // Identity comes from getData4 and getData5 in preferences, sent together with the
        // AppConstants.secretKey constant.
        PostParams params = new PostParams().addParam("token", AppPreferences.getInstance().getData4())
                .addParam("username", AppPreferences.getInstance().getData5())
                .addParam("sceret", AppConstants.secretKey);

        String url = ((BaseApplication) getApplicationContext()).getUrls().getCOMPARE_PERSON();
        // Given messageHandler, this call blocks the worker thread and returns the string that is
        // parsed below as a FaceBean.
        String result = HttpUploader.upload(url, params, formFile, messageHandler);
        Logger.debug("robin", result);

        // The activity may have finished during the upload; if so, no message is sent.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Outcome mapping: an empty reply or a null parse gives 5 (retry), and flag 0 gives 3
        // (match). error_code 35 gives 6, 300025 gives 7, and any other code or a parse exception
        // gives 4. flag is tested first, so a reply with flag 0 counts as a match whatever its
        // error_code. A reply with flag 1 and error_code 35 yields message 6.
        if (StringUtils.isNotEmpty(result)) {
            try {
                FaceBean faceBean = JsonParser.fromJson(result, FaceBean.class);
                if (faceBean == null) {
                    messageHandler.sendEmptyMessage(5);
                } else {
                    if ("0".equals(faceBean.flag)) {
                        messageHandler.sendEmptyMessage(3);
                    } else if ("35".equals(faceBean.error_code)) {
                        messageHandler.sendEmptyMessage(6);
                    } else if ("300025".equals(faceBean.error_code)) {
                        messageHandler.sendEmptyMessage(7);
                    } else {
                        messageHandler.sendEmptyMessage(4);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(4);
            }
        } else {
            messageHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onError(int code) {
        // The preview stops before the dialog so the camera is idle while the user decides; retry
        // restarts detection.
        cameraController.stopPreview();
        String errMessage = "";
        switch (code) {
            case LivenessCameraController.DETECTION_FAIL:
                errMessage = getString(R.string.DETECTION_FAIL);
                break;
            case LivenessCameraController.DETECTION_ACTIONBLEND:
                errMessage = getString(R.string.DETECTION_ACTIONBLEND);
                break;
            case LivenessCameraController.DETECTION_NOTVIDEO:
                errMessage = getString(R.string.DETECTION_NOTVIDEO);
                break;
            case LivenessCameraController.DETECTION_TIMEOUT:
                errMessage = getString(R.string.DETECTION_TIMEOUT);
                break;
            // An unlisted code leaves the message empty, and the dialog is still shown with that
            // empty text.
            default:
                break;
        }
        showErrorDialog(errMessage);
    }

    // 倒计时结束后开始按步骤检测
    private Runnable countdownRunnable = new Runnable() {
        public void run() {
            if (countdown < 0) {
                faceDetector.createSteps(1);
                cameraController.setSteps(faceDetector.steps);
                // Ends the rotation animation that onFaceFound started.
                progressBarView.clearAnimation();
                timeText.setVisibility(View.INVISIBLE);
                circleMaskView.setVisibility(View.INVISIBLE);
            } else {
                if (countdown > 0) {
                    timeText.setText("" + countdown);
                } else {
                    timeText.setText(getResources().getString(R.string.start));
                }
                // The runnable reschedules itself until countdown drops below zero; onPause
                // cancels any pending run.
                uiHandler.postDelayed(this, 500L);
                countdown--;
            }
        }
    };

    @Override
    public void onFaceFound() {
        // Only the first face report of a round starts the countdown. Later reports are ignored
        // until countdownStarted is cleared.
        if (!countdownStarted) {
            countdownStarted = true;
            circleMaskView.setVisibility(View.VISIBLE);
            Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.telbevo_rotate);
            progressBarView.startAnimation(localAnimation);
            uiHandler.post(countdownRunnable);
        }
    }

    @Override
    public void onStepsSet() {
        // Shows step 0 with a timeout value of 10, and only when a step list exists.
        if (faceDetector.steps != null)
            onStep(0, 10L);
    }

    @Override
    public void onStep(int curStep, long timeout) {
        // curStep indexes the list built by createSteps, so it must lie within that list's bounds.
        faceDetector.showStep(faceDetector.steps.get(curStep), timeout);
    }

    @Override
    public void onFrame(final long remainTime, final int curStep) {
        // Frames with no time left are dropped. The step index is passed on one-based, so step 0
        // becomes 1, and the call is moved onto uiHandler's thread.
        if (remainTime > 0L) {
            uiHandler.post(new Runnable() {
                public void run() {
                    updateStepProgress(remainTime, curStep + 1);
                }
            });
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.face_auth_cancel:
                // scanMode 0 refuses through refuseAuth; any other value answers through
                // confirmAuth with agree 0.
                if (scanMode == 0) {
                    refuseAuth();
                } else {
                    confirmAuth("0");
                }
                break;
            default:
                break;
        }
    }

    private void checkNetworkInfo() {
        // Offline, both values become empty strings instead of being read from the Wi-Fi state.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            wifiName = "";
            wifiMac = "";
        } else {
            wifiName = NetWorkUtil.getWifiName(this);
            wifiMac = NetWorkUtil.getWifiMac(this);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityMessage(Activity activity, Message msg) {
        switch (msg.what) {
            // Message 3 is a face match. Loading is not hidden here because the chosen request's
            // reply handlers do it. scanMode of exactly 1 confirms with agree 1; any other value
            // submits the one-key authorisation.
            case 3:
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (scanMode == 1) {
                    confirmAuth("1");
                } else {
                    submitAuthOneKey();
                }
                break;
            // Stops the preview and lets the user retry or go to the main screen through
            // showErrorDialog.
            case 4: //识别失败
                hideLoading();
                cameraController.stopPreview();
                showErrorDialog(getString(R.string.identify_fail_title));
                break;
            // No dialog is shown; resetting the flag lets the next onFaceFound start a new
            // countdown on the restarted detection.
            case 5: //上传失败，重新检测
                hideLoading();
                countdownStarted = false;
                cameraController.restartDetection();
                break;
            // Message 6, from error_code 35: the FaceDao table is recreated before the dialog. The
            // dialog's confirm sends a refusal and closes the screen.
            case 6:
                hideLoading();
                cameraController.stopPreview();
                userDatabase.recreateTable();
                showRetryDialog();
                break;
            // Message 7, from error_code 300025: the login_again marker is stored first, and only
            // the dialog's confirm logs out. Cancel leaves the screen as it is.
            case 7:
                hideLoading();
                cameraController.stopPreview();
                AppPreferences.getInstance().setLoginAgain("login_again");
                DialogHelper.showAlertDialogWithSubmit(FaceIdentifyActivity_WebAuth.this,
                        getString(R.string.try_again),
                        getString(R.string.dialog_alert),
                        getString(R.string.err_exception), new DialogHelper.DialogCallback() {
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

    /**
     * Used for detection errors and message 4. Confirm resets countdownStarted so the next face
     * found starts a new countdown on the restarted detection.
     */
    private void showErrorDialog(String errMsg) {
        DialogHelper.showTwoButtonDialog(this,
                getString(R.string.cancel),
                getString(R.string.try_again),
                getString(R.string.dialog_alert),
                errMsg,
                true,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        countdownStarted = false;
                        cameraController.restartDetection();
                    }

                    @Override
                    public void onCancel() {
                        //点击取消后到首页
                        startPage(MainActivity.class);
                        finish();
                    }
                });
    }

    /**
     * Confirm sends the same refusal the cancel button would for the current scanMode. It then
     * finishes at once, without waiting for the reply. Cancel does nothing.
     */
    private void showRetryDialog() {
        DialogHelper.showAlertDialogWithSubmit(this, getString(R.string.try_again), getString(R.string.face_wx),
                getString(R.string.face_detele), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        if (scanMode == 1) {
                            confirmAuth("0");
                        } else {
                            refuseAuth();
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void updateStepProgress(long remainTime, int step) {

    }

    /**
     * 一键登录
     */
    private void submitAuthOneKey() {
        // Location fields come from getSlot1, getSlot2, getSlot4, getSlot5 and the stored country
        // code. appid is the qrcodeid extra, and the Wi-Fi values are the ones captured in
        // initData.
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("countrycode", AppPreferences.getInstance().getCountryCode());
        params.put("citycode", AppPreferences.getInstance().getSlot4());
        params.put("address", AppPreferences.getInstance().getSlot5());
        params.put("appid", qrCodeId);
        params.put("wifi_name", wifiName);
        params.put("wifi_mac", wifiMac);
        params.put("sceret", AppConstants.secretKey);
        String url = ((BaseApplication) getApplicationContext()).getUrls().getAuthonekey();
        // Both listeners hide loading and finish, so the screen closes whatever the server
        // answers. A non-zero flag shows the text looked up in ErrorMessages by error_code.
        Response.Listener<JSONObject> authoneListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String secret) {
                hideLoading();
                RegistUserBean authone = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                if (authone.flag.equals("0")) {
                    showToastRes(R.string.auth_success);
                } else {
                    showLongToast(ErrorMessages.errorMessages.get(authone.error_code));
                }
                finish();
            }
        };
        Response.ErrorListener authoneErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                finish();
            }
        };
        // The request is set up with encryptParams and then added to the queue from
        // RequestManager, which sends it asynchronously. The listeners above run when the reply or
        // error arrives.
        EncryptedSignedRequest request = new EncryptedSignedRequest(url, authoneListener, authoneErrorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 确认登录网页
     */
    private void confirmAuth(String agree) {
        // agree is 1 after a face match (message 3), and 0 from the cancel button or the retry
        // dialog.
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("agree", agree);
        params.put("qrcode", qrCode);
        params.put("once", once);
        // Unlike the other two requests, Wi-Fi name and MAC are read again here instead of taken
        // from the fields set in initData. The request also carries the qrcode and once extras and
        // a device token from DeviceUtil.getImei.
        params.put("wifi_name", NetWorkUtil.getWifiName(getApplicationContext()));
        params.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("countrycode", AppPreferences.getInstance().getCountryCode());
        params.put("citycode", AppPreferences.getInstance().getSlot4());
        params.put("address", AppPreferences.getInstance().getSlot5());
        params.put("device_token", DeviceUtil.getImei(FaceIdentifyActivity_WebAuth.this));
        params.put("sceret", AppConstants.secretKey);
        String url = ((BaseApplication) getApplicationContext()).getUrls().getConfirmqr();
        Response.Listener<JSONObject> authoneListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String secret) {
                hideLoading();
                RegistUserBean authone = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Both branches show a long toast and finish. On failure the toast text is looked
                // up by error_code.
                if (authone.flag.equals("0")) {
                    Toast.makeText(FaceIdentifyActivity_WebAuth.this,
                            getResources().getString(R.string.identify_success), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(FaceIdentifyActivity_WebAuth.this,
                            ErrorMessages.errorMessages.get(authone.error_code), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        Response.ErrorListener authoneErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(url, authoneListener, authoneErrorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 取消登录网页
     */
    private void refuseAuth() {
        // Sends only longitude and latitude from the stored location, plus appid and the Wi-Fi
        // values captured in initData.
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("longitude", AppPreferences.getInstance().getSlot1());
        params.put("latitude", AppPreferences.getInstance().getSlot2());
        params.put("appid", qrCodeId);
        params.put("wifi_name", wifiName);
        params.put("wifi_mac", wifiMac);
        params.put("sceret", AppConstants.secretKey);
        String url = ((BaseApplication) getApplicationContext()).getUrls().getRefuse();
        // These listeners do not touch the loading indicator; they toast the outcome or the error
        // and finish either way.
        Response.Listener<JSONObject> authoneListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String secret) {
                RegistUserBean authone = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                if (authone.flag.equals("0")) {
                    showToastRes(R.string.auth_refuse);
                } else {
                    showLongToast(ErrorMessages.errorMessages.get(authone.error_code));
                }
                finish();
            }
        };
        Response.ErrorListener authoneErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                finish();
            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(url, authoneListener, authoneErrorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the default handling, then hands the request code and grant results to
        // FaceIdentifyPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FaceIdentifyPermissions.handleCameraPermissionResult(FaceIdentifyActivity_WebAuth.this, requestCode, grantResults);
    }

    public void onCameraGranted() {

    }

    /**
     * Shows the rationale dialog; its buttons resume or cancel the pending PermissionRequest.
     */
    public void requestCameraPermission(PermissionRequest request) {
        showPermissionRationale(R.string.permission_camer_rationale, request);
    }

    /**
     * Denied and never-ask-again show the same long toast text.
     */
    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so the request is settled only
     * by one of its two buttons.
     */
    private void showPermissionRationale(int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(FaceIdentifyActivity_WebAuth.this)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false).setMessage(messageResId).show();
    }
}
