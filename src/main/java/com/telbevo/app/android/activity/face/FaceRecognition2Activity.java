/*
 * Runs a three-step face enrollment. Camera preview frames are checked with the platform
 * FaceDetector, and a frame with exactly one face is scaled, compressed and uploaded together with
 * the current step. Control moves through StrengthHandler messages handled in handleMessage: 6
 * restarts preview and the detecting window, 7 ends that window, 5 stops preview and the dot
 * animation, and 9 to 11 loop the recognizing dots. Message 1 starts a WorkerThread for the next
 * capture, and messages 2 and 1000 end the flow by recording the face and opening
 * FaceSetttingActivity. The destroyed flag blocks dialogs, uploads and step changes once teardown
 * has begun.
 */
package com.telbevo.app.android.activity.face;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.FaceBean;
import com.telbevo.app.android.bean.FormFile;
import com.telbevo.app.android.callback.MessageCallback;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.StrengthHandler;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.http.FileUploader;
import com.telbevo.app.android.http.PostParams;
import com.telbevo.app.android.permission.PermissionHelper2;
import com.telbevo.app.android.record.BiometricRiskChecker;
import com.telbevo.app.android.util.ScreenBrightnessHelper;
import com.telbevo.app.android.util.StringUtils;

import java.io.ByteArrayOutputStream;

@SuppressLint({"InflateParams", "HandlerLeak"})
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FaceRecognition2Activity extends BaseFragmentActivity implements MessageCallback {
    StrengthHandler handler;
    Camera.Parameters cameraParams;
    Camera.CameraInfo cameraInfo;
    // faceCount is both the FaceDetector's face limit and the size of the result array; with 1, a
    // frame qualifies only when exactly one face is found.
    private int faceCount = 1;
    // step counts successful uploads and is sent as step + 1; the third success ends the flow.
    private int step = 0;
    int cameraOrientation;
    String tipTitle;
    String tipContent;
    // destroyed is set in onDestroy and checked before showing the result dialog, compressing,
    // advancing a step and opening the settings screen.
    private boolean destroyed;
    private ScreenBrightnessHelper screenHelper;
    // The brightness read in initViews is kept here so that onStop can restore it after onResume
    // has set it to 230.
    private int savedBrightness;

    private Dialog exitDialog;
    boolean detecting;
    // uploading is set true while a frame is being uploaded or the screen is leaving, and false
    // after a frame is rejected or fails.
    boolean uploading = false;
    boolean dialogShown = false;
    int retryCount = 0;
    int waitCount = 0;
    private ProgressBar progressBar;
    private BiometricRiskChecker logger;
    private String username;
    private String from;
    private TextView hintText;
    private TextView tipText;
    Bitmap bitmap;

    SurfaceView surfaceView;
    Camera camera;

    private FaceSurfaceCallback surfaceCallback;

    @Override
    protected int getLayoutResId() {
        return R.layout.face_camersa_activity;
    }

    @Override
    protected void initData() {
        // Runtime permissions are only checked on Android 6.0 and later; earlier versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper2.checkPermissions(this);
        }
    }


    @Override
    protected void initViews() {
        // Detection starts enabled, and message 7, sent 1500 ms later, turns it off; message 6
        // opens the same window again.
        detecting = true;
        handler = new StrengthHandler(this);
        handler.setCallback(this);

        this.findViewById(2131624101).setOnClickListener(this);
        hintText = (TextView) this.findViewById(2131624103);
        tipText = (TextView) this.findViewById(R.id.tip2);
        surfaceView = (SurfaceView) this.findViewById(R.id.preview);
        progressBar = (ProgressBar) this.findViewById(R.id.simpleProgressBar);
        surfaceCallback = new FaceSurfaceCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is the surface type the legacy Camera preview required on old
        // Android versions; FaceSurfaceCallback receives this surface's events.
        surfaceView.getHolder().setType(
                SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(surfaceCallback);

        // A "from" value of "recreate" makes message 1000 skip the logger record.
        from = getIntent().getStringExtra("from");
        hintText.setText(getResources().getString(R.string.face_hint));
        logger = new BiometricRiskChecker();
        username = UserSession.getInstance().getUsername();
        screenHelper = new ScreenBrightnessHelper(this);
        savedBrightness = screenHelper.getBrightness();
        handler.sendEmptyMessageDelayed(7, 1500);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case 2131624101:
                // uploading is set before finishing, as in onBackPressed, onPause and onDestroy,
                // so every way of leaving leaves the flag true.
                uploading = true;
                finish();
                break;
        }
    }

    public void startServiceMonitor() {

    }

    public void onScreenUnlocked() {

    }

    public void onScreenLocked() {

    }

    @Override
    public void onBackPressed() {
        uploading = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        uploading = true;
        if (handler != null) {
            // Messages 1 and 9 to 11 are removed here; a delayed message such as 7 or 1000 (which
            // still records the face) can arrive after destruction.
            handler.removeMessages(1);
            handler.removeMessages(9);
            handler.removeMessages(10);
            handler.removeMessages(11);
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        uploading = true;
        //释放摄像头 停止预览
        try {
            if (camera != null) {
                camera.stopPreview();
                // The preview callback is cleared before release, so no further frames are
                // delivered to a camera that has been released.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper2.handleResult(this, requestCode, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume raises the brightness to 230, and onStop puts back the value read at startup.
        screenHelper.setBrightness(230);
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenHelper.setBrightness(savedBrightness);
        // Stopping also finishes the activity, so leaving the screen ends the enrollment instead
        // of pausing it.
        finish();
    }


    Dialog resultDialog;

    // Nothing happens after destroy. okOnly hides the retry button and relabels exit as OK. The
    // dialog cannot be cancelled, so only its buttons close it.
    private void showResultDialog(String title, String content, boolean okOnly) {
        if (!destroyed) {
            dialogShown = true;
            View resultView = LayoutInflater.from(this).inflate(R.layout.strength_result_layout, null);
            resultDialog = new Dialog(this, R.style.NobackDialogStyle);
            TextView contentView = (TextView) resultView.findViewById(2131624470);
            TextView titleView = (TextView) resultView.findViewById(2131624468);
            if (StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            contentView.setText(content);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(resultView);
            Button exit = (Button) resultView.findViewById(R.id.exit);
            exit.setText(this.getApplicationContext().getResources().getString(R.string.exit_dialog));
            Button ok = (Button) resultView.findViewById(2131624473);
            ok.setText(this.getApplicationContext().getResources().getString(2131165722));
            exit.setOnClickListener(new ExitClickListener(this));

            if (okOnly) {
                ok.setVisibility(View.GONE);
                exit.setText(this.getApplicationContext().getResources().getString(R.string.ok_btn));
            }
            ok.setOnClickListener(new RetryClickListener(this));
            resultDialog.show();
        }
    }

    private void processFrame(byte[] data, Camera camera) {
        // Without a camera or its parameters the frame is dropped and uploading is cleared.
        if (camera == null || camera.getParameters() == null) {
            uploading = false;
            return;
        }
        // Each frame goes to a new thread running FrameProcessor with the camera and the raw data,
        // so the work stays off the calling thread.
        Thread t = new Thread(new FrameProcessor(this, camera, data));
        t.start();
    }

    private void detectFaces(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        FaceDetector.Face[] fullResults = new FaceDetector.Face[faceCount];
        FaceDetector detector = new FaceDetector(w, h, faceCount);
        // With faceCount 1 the count is 0 or 1. One face starts a single dot loop from 9 and
        // passes the bitmap to compressAndUpload. No face recycles the bitmap and clears
        // uploading.
        int count = detector.findFaces(bmp, fullResults);
        if (count == 1) {
            handler.removeMessages(9);
            handler.removeMessages(10);
            handler.removeMessages(11);
            handler.sendEmptyMessage(9);
            uploading = true;
            compressAndUpload(bmp);
        } else {
            bmp.recycle();
            uploading = false;
        }
    }

    @SuppressWarnings("deprecation")
    private boolean hasCameraFacing(int facing) {
        // Every camera is scanned for the requested facing; below SDK 9 the answer is always
        // false, because camera enumeration needs API 9.
        if (getSdkVersion() >= 9) {
            int cnt = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cnt; i++) {
                Camera.getCameraInfo(i, info);
                if (facing == info.facing) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void showUnlockSuccessDialog() {
        View resultView = LayoutInflater.from(this).inflate(R.layout.result_dialog_layout, null);
        Dialog lockDialog = new Dialog(this, R.style.NobackDialogStyle);
        TextView content = (TextView) resultView.findViewById(2131624530);
        content.setText(R.string.unlock_sucess_content);
        lockDialog.setCancelable(false);
        lockDialog.setContentView(resultView);
        View ok = resultView.findViewById(2131624531);
        // ResultOkListener is given both this activity and the dialog; the dialog cannot be
        // cancelled any other way.
        ok.setOnClickListener(new ResultOkListener(this, lockDialog));
        lockDialog.show();
    }


    private int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * 设置照片角度
     */
    public void setCameraDisplayOrientation(int cameraId,
                                            android.hardware.Camera camera) {
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // cameraOrientation keeps the sensor's own orientation, not the display rotation computed
        // below.
        cameraOrientation = cameraInfo.orientation;
        int result;
        // For example, a front camera at 270 on a display rotated 90 gives (270 + 90) % 360 = 0,
        // which mirrors to 0; a back camera at 90 with no display rotation gives (90 - 0 + 360) %
        // 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public void handleMessage(Activity activity, Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 first stops preview through message 5 and then starts a WorkerThread
                // for the next capture.
                handler.sendEmptyMessage(5);
                new Thread(new WorkerThread(this)).start();
                break;
            case 5:
                // Message 5 stops the dot loop, shows the plain tip, cancels a pending 7 and stops
                // preview.
                handler.removeMessages(9);
                handler.removeMessages(10);
                handler.removeMessages(11);
                tipText.setText("" + getResources().getString(R.string.face_tip));
                handler.removeMessages(7);
                if (camera != null) {
                    camera.stopPreview();
                }
                break;
            case 6:
                detecting = true;
                handler.sendEmptyMessageDelayed(7, 1500);
                if (camera != null) {
                    PreviewCallbackImpl previewCallback = new PreviewCallbackImpl(this);
                    camera.setPreviewCallback(previewCallback);
                    camera.startPreview();
                }
                break;
            case 7:
                detecting = false;
                break;

            case 100:
                // Message 100 marks uploading, stops preview through 5 and shows the result dialog
                // with retry available.
                uploading = true;

                handler.sendEmptyMessage(5);
                showResultDialog(getResources().getString(R.string.result_dialog_title), getResources().getString(R.string.content_message), false);
                break;
            case 8:
                logger.reset();
                showUnlockSuccessDialog();
                break;


            case 9:
                // Messages 9, 10 and 11 show one, two and three dots one second apart and chain
                // back to 9, so the loop runs until those messages are removed.
                tipText.setText(getResources().getString(R.string.face_recognition) + ".");
                handler.sendEmptyMessageDelayed(10, 1000);
                break;

            case 10:
                tipText.setText(getResources().getString(R.string.face_recognition) + "..");
                handler.sendEmptyMessageDelayed(11, 1000);
                break;
            case 11:
                tipText.setText(getResources().getString(R.string.face_recognition) + "...");
                handler.sendEmptyMessageDelayed(9, 1000);
                break;

            case 2:
                // Message 2 shows loading and sends message 1000 after 1000 ms; message 1000
                // records the face, hides loading and finishes.
                showLoading();
                handler.sendEmptyMessageDelayed(1000, 1000);
                break;
            case 1000:
                if (!"recreate".equals(from)) {
                    // The logger records the username with two empty strings and type 1 unless the
                    // flow came from "recreate".
                    logger.record(username, "", "", 1);
                }
                hideLoading();
                // A screen already left records the face but opens no settings screen.
                if (!destroyed) {
                    this.openActivity(FaceSetttingActivity.class);
                }
                finish();
                break;
            default:
                break;
        }

    }

    public void showErrorDialog(a.a.a_2 callback) {
        showRetryDialog(R.string.face_failure_content, callback);
    }

    private void showRetryDialog(int resId, a.a.a_2 callback) {
        // Both buttons pass the callback to their listeners, and the dialog cannot be cancelled,
        // so one of the two buttons must be pressed.
        new android.support.v7.app.AlertDialog.Builder(this).setPositiveButton(2131165276, new ErrorRetryListener(this, callback))
                .setNegativeButton(R.string.cancel, new ErrorCancelListener(this, callback))
                .setCancelable(false).setMessage(resId).show();
    }

    /**
     * 压缩图片
     *
     * @param image 需要压缩的图片
     */
    public void compressAndUpload(Bitmap image) {
        if (!destroyed) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            // For example, a 1200x800 frame gives scales 0.5 and 0.75, so a ratio of 0.5 produces
            // 600x400; a frame already within 600 pixels on both sides keeps a ratio of 1.0 and is
            // never enlarged.
            float scaleX = 600 / ((float) image.getWidth());
            float scaleY = 600 / ((float) image.getHeight());
            float ratio = Math.min(1.0F, Math.min(scaleX, scaleY));
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap image2 = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
            image.recycle();
            image2.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // JPEG quality starts at 100 and drops by 10 on each pass until the output is at most
            // 102400 bytes.
            while (baos.toByteArray().length > 100 * 1024) {
                baos.reset();
                options -= 10;
                image2.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            image2.recycle();
            byte[] data = baos.toByteArray();
            try {
                FormFile file = new FormFile("image", data, "noName");
                uploadImage(file);
            } catch (Exception e) {
                // A failure while building or uploading the form file restarts detection through 6
                // and clears uploading.
                handler.sendEmptyMessage(6);
                uploading = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传文件
     *
     * @param file 需要上传的文件
     */
    public void uploadImage(FormFile file) {
        // step + 1 + "" adds the numbers before joining the string, so a step of 0 sends "1".
        PostParams post = new PostParams().add("token", UserSession.getInstance().getToken())
                .add("username", UserSession.getInstance().getUsername())
                .add("sceret", AppConfig.SECRET)
                .add("step", step + 1 + "");
        // FileUploader.upload is given the handler and returns a string, which is parsed below as
        // a FaceBean.
        String result = FileUploader.upload(((BaseApplication) this.getApplicationContext()).getApiConfig().getUPLOAD_IMAGE(), post, file, handler);
        if (StringUtils.isNotEmpty(result)) {
            try {
                FaceBean faceBean = JsonParser.parse(result, FaceBean.class);
                if (faceBean == null) {
                    handler.sendEmptyMessage(6);
                    uploading = false;
                    return;
                }
                // Flag "0" means success. Steps 1 and 2 set the bar to 30 and 60 and send 1 for
                // the next capture. The third success sets 90 and sends 2 to finish. Any other
                // flag, a null parse, an exception or an empty result restarts detection through
                // 6.
                if ("0".equals(faceBean.flag)) {
                    if (!destroyed) {
                        step++;
                        if (step == 1) {
                            progressBar.setProgress(30);
                            tipTitle = getResources().getString(R.string.progress_left);
                            tipContent = getResources().getString(R.string.how_to_use_face);
                            handler.sendEmptyMessage(1);

                        } else if (step == 2) {
                            progressBar.setProgress(60);
                            tipTitle = getResources().getString(R.string.how_to_use_again_left);
                            tipContent = getResources().getString(R.string.how_to_use_face_again);
                            handler.sendEmptyMessage(1);
                        } else {
                            progressBar.setProgress(90);
                            handler.sendEmptyMessage(2);
                        }
                    }

                } else {
                    handler.sendEmptyMessage(6);
                    uploading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(6);
                uploading = false;
            }
        } else {
            handler.sendEmptyMessage(6);
            uploading = false;
        }
    }
}
