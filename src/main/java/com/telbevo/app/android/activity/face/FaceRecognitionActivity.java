/*
 * Runs face enrollment: it opens the front camera (the back one if no front camera exists), takes
 * preview frames, keeps those showing exactly one face, and uploads each as a small JPEG until the
 * server has accepted three. The surface callback opens the camera and attaches
 * PreviewFrameCallback. Frames that pass the frameLocked throttle and the busy flag go to
 * processPreviewFrame, which rotates them on a worker thread; detectFaces, compressAndUpload and
 * uploadImage then run on that same thread. Results come back as numbered handler messages handled
 * in onActivityMessage, and busy and frameLocked are shared by the UI thread, worker threads and
 * those messages.
 */
package com.telbevo.app.android.activity.face;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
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
import com.telbevo.app.android.permissions.FaceRecognitionPermissions;
import com.telbevo.app.android.utils.BrightnessController;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.PreviewSizeSelector;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.RoundedCornerTransform;

import java.io.ByteArrayOutputStream;

import permissions.dispatcher.PermissionRequest;

/**
 * Implements ActivityMessageListener so that every numbered message sent through handler ends up
 * in onActivityMessage.
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FaceRecognitionActivity extends BaseActivity implements ActivityMessageListener {
    // Lets worker threads ask for view and camera changes by message number, often with a delay,
    // instead of touching them directly.
    private ActivityHandler handler;
    private SurfaceCallback surfaceCallback;
    // Null whenever no camera is held; onPause and surfaceDestroyed release it and set it back to
    // null, and onResume uses that null to decide whether to reopen.
    private Camera camera;
    private Camera.Parameters cameraParams;
    private Camera.CameraInfo cameraInfo;
    // Sensor orientation in degrees, copied in setCameraDisplayOrientation; processPreviewFrame
    // rotates each captured frame by it.
    private int cameraOrientation;
    private SurfaceView previewSurface;//预览
    private ImageView headMaskView;//脸型遮罩
    private TextView titleView;
    private TextView verifyView;
    // True while a frame is being decoded, checked or uploaded, while capture is paused, or once
    // the screen is closing; PreviewFrameCallback drops frames while it is set, and each failure
    // path clears it so capture can go on.
    private boolean busy = false;
    // Capacity given to FaceDetector; with 1, detectFaces can only ever see a count of 0 or 1.
    private int maxFaces = 1;
    private FaceDao faceDao;
    private String userName;
    private String fromSource;
    private boolean networkErrorShown = false;
    // Negative margins computed in surfaceCreated so the preview fills the screen at the camera's
    // aspect ratio, with the overflow cropped equally on both sides.
    private int leftOffset = 0;
    private int topOffset = 0;
    // Latest rotated frame; the worker thread recycles the previous one before building the next.
    private Bitmap faceBitmap;
    // Number of uploads the server accepted, sent as step stepCount + 1, so the steps are 1, 2 and
    // 3.
    private int stepCount = 0;//图四采集张数
    private ProgressBar progressBar;//录入进度
    // Set in onDestroy; compressAndUpload and uploadImage check it so a late worker thread does
    // nothing further.
    private boolean destroyed;
    private BrightnessController sleepManager;
    private int savedTimeout;
    private String dialogTitle;
    private String dialogContent;
    // Throttle for preview frames. It starts true and is cleared by message 7 after 1.5 s, so the
    // first frames are skipped; each frame that gets through sets it again and schedules message 7
    // after 200 ms, so at most one frame per 200 ms reaches the busy check.
    private boolean frameLocked;
    private Dialog firstDialog;
    private Dialog secondDialog;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_face_recognition;
    }

    @Override
    protected void initData() {

        // Runtime permission exists only from API 23; the answer comes back through
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FaceRecognitionPermissions.requestCameraPermission(this);
        }
    }

    @Override
    protected void initViews() {
        // Keeps frames out until message 7, scheduled below, arrives 1.5 s later.
        frameLocked = true;
        handler = new ActivityHandler(this);
        handler.setListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_name);
        verifyView = (TextView) findViewById(com.telbevo.app.android.R.id.tv_vertify);
        previewSurface = (SurfaceView) findViewById(R.id.preview_face);
        headMaskView = (ImageView) findViewById(R.id.main_head_mask);
        progressBar = (ProgressBar) findViewById(R.id.progress_Bar);
        surfaceCallback = new SurfaceCallback();
        // Push buffers were required for camera preview before API 11 and are ignored on later
        // versions.
        previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewSurface.getHolder().setKeepScreenOn(true);
        previewSurface.getHolder().addCallback(surfaceCallback);
        // A value of "recreate" makes message 1000 skip the local database insert.
        fromSource = getIntent().getStringExtra("from");
        titleView.setText("" + getResources().getString(com.telbevo.app.android.R.string.create_face_title));
        faceDao = new FaceDao();
        userName = AppPreferences.getInstance().getData5();
        sleepManager = new BrightnessController(this);
        // Kept so onStop can put back the value that onResume raises to 230.
        savedTimeout = sleepManager.getScreenBrightness();
        handler.sendEmptyMessageDelayed(7, 1500);
        // Draws the face mask image with rounded corners over the preview.
        Glide.with(this).load(R.mipmap.face_bg_blue).centerCrop().crossFade().transform(new RoundedCornerTransform(this, 1)).into(headMaskView);
    }

    @Override
    public void onActivityMessage(Activity activity, Message msg) {
        switch (msg.what) {
            // Sent after step 1 or 2 is accepted. Message 5 stops the preview, and two seconds
            // later message 6 restarts it; busy stays true from detectFaces until this thread
            // clears it, so no frame is taken during the pause.
            case 1://按照返回的步数来
                handler.sendEmptyMessage(5);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            handler.sendEmptyMessage(6);
                            busy = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            // Sent after the third accepted upload; message 1000 follows one second later.
            case 2://最后一张上传成功
                showLoading();
                handler.sendEmptyMessageDelayed(1000, 1000);
                break;
            // Halts capture: removes 9 to 11 to stop the dots animation, shows the face_alter
            // prompt, cancels any pending unlock (7) and stops the preview.
            case 5:
                handler.removeMessages(9);
                handler.removeMessages(10);
                handler.removeMessages(11);
                verifyView.setText("" + getResources().getString(R.string.face_alter));
                handler.removeMessages(7);
                if (camera != null) {
                    camera.stopPreview();
                }
                break;
            // Restarts capture with a fresh 1.5 s lock, and registers a new PreviewFrameCallback
            // before starting the preview.
            case 6:
                frameLocked = true;
                handler.sendEmptyMessageDelayed(7, 1500);
                if (camera != null) {
                    camera.setPreviewCallback(new PreviewFrameCallback());
                    camera.startPreview();
                }
                break;
            case 7:
                frameLocked = false;
                break;
            // Rebuilds the face table through recreateTable, then shows the re-login dialog, whose
            // confirm closes the screen.
            case 8:
                faceDao.recreateTable();
                showFaceRemovedDialog();
                break;
            // Messages 9, 10 and 11 chain to each other one second apart, showing one, two and
            // three dots in turn. The loop runs until 5, detectFaces or onDestroy removes them.
            case 9:
                verifyView.setText(getResources().getString(R.string.face_vertifying) + ".");
                handler.sendEmptyMessageDelayed(10, 1000);
                break;
            case 10:
                verifyView.setText(getResources().getString(R.string.face_vertifying) + "..");
                handler.sendEmptyMessageDelayed(11, 1000);
                break;
            case 11:
                verifyView.setText(getResources().getString(R.string.face_vertifying) + "...");
                handler.sendEmptyMessageDelayed(9, 1000);
                break;
            // Upload failure reported through the handler given to HttpUploader. Capture stops
            // with busy true, and only the retry dialog's confirm sends 6 and clears busy; its
            // cancel closes the screen.
            case HttpUploader.MSG_UPLOAD_FAILED:
                busy = true;
                handler.sendEmptyMessage(5);
                showRetryDialog(getString(com.telbevo.app.android.R.string.dialog_title), getString(com.telbevo.app.android.R.string.network_error));
                break;
            // Final step: records the face locally unless it came from "recreate", confirms with a
            // toast and closes the screen.
            case 1000:
                if (!"recreate".equals(fromSource)) {
                    faceDao.insertFace(userName, "", "", 1);
                }
                showToast(getResources().getString(R.string.create_face_success));
                hideLoading();
                finish();
                break;
        }

    }

    // Runs on the preview callback and moves the work onto a new thread: the NV21 buffer becomes a
    // full-quality JPEG, then an RGB_565 bitmap (the format FaceDetector needs), then a rotated
    // copy that goes to detectFaces on the same thread. If there is no camera, compression fails,
    // an exception is thrown or memory runs out, busy is cleared so a later frame can try again.
    private void processPreviewFrame(final byte[] data, Camera camera) {
        if (camera != null && camera.getParameters() != null) {
            // Size is read on the calling thread, before the worker starts, so it matches the
            // buffer being handed over.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (faceBitmap != null) {
                        faceBitmap.recycle();
                        faceBitmap = null;
                    }
                    YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    if (!yuvImage.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, baos)) {
                        busy = false;
                    } else {
                        byte[] byteArray = baos.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bitmap1;
                        bitmap1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        int bitmapWidth = bitmap1.getWidth();
                        int bitmapHeight = bitmap1.getHeight();
                        Matrix matrix = new Matrix();
                        try {
                            // Negative angles here equal clockwise ones: -270 is 90, -180 is 180.
                            // A sensor at 270 rotates by -90, a quarter turn counter-clockwise.
                            // Any other value leaves the matrix as identity.
                            switch (cameraOrientation) {
                                case 0:
                                    matrix.postRotate(0);
                                    break;
                                case 90:
                                    matrix.postRotate(-270);
                                    break;
                                case 180:
                                    matrix.postRotate(-180);
                                    break;
                                case 270:
                                    matrix.postRotate(-90);
                                    break;
                            }
                            // With an identity matrix (orientation 0) createBitmap can return the
                            // immutable source itself, so the check below keeps the result from
                            // being recycled.
                            FaceRecognitionActivity.this.faceBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                            if (faceBitmap != bitmap1) {
                                bitmap1.recycle();
                            }
                            detectFaces(faceBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            busy = false;
                        } catch (OutOfMemoryError e1) {//免得因为内存溢出而出现问题
                            Logger.errorTagged("内存溢出", "----OutOfMemoryError-----");
                            if (bitmap1 != null) {
                                bitmap1.recycle();
                            }
                            busy = false;
                        }
                    }
                }
            }).start();
        } else {
            busy = false;
        }
    }

    /**
     * 识别是否有人脸
     */
    private void detectFaces(Bitmap myBitmap) {
        // The bitmap comes from processPreviewFrame on its worker thread, so both detection and
        // the upload below block that thread, not the UI.
        int imageWidth = myBitmap.getWidth();
        int imageHeight = myBitmap.getHeight();
        FaceDetector.Face[] mFace = new FaceDetector.Face[maxFaces];
        FaceDetector mFaceDetect = new FaceDetector(imageWidth, imageHeight, maxFaces);
        int numberOfFaceDetected = mFaceDetect.findFaces(myBitmap, mFace);
        // On a match the dots animation restarts from 9 and busy stays true through the upload.
        // Any other count recycles the frame and frees capture for the next one.
        if (numberOfFaceDetected == 1) {
            handler.removeMessages(9);
            handler.removeMessages(10);
            handler.removeMessages(11);
            handler.sendEmptyMessage(9);
            busy = true;
            compressAndUpload(myBitmap);
        } else {
            myBitmap.recycle();
            busy = false;
        }
    }

    /**
     * 压缩图片上传
     */
    public void compressAndUpload(Bitmap img) {
        // Scales the image to fit within 600 x 600 and never enlarges it. For a 720 x 1280 frame,
        // scale = min(1, 0.833, 0.469) = 0.469, which gives about 338 x 600. JPEG quality then
        // drops by 10 from 100 until the bytes fit in 100 KB (102400).
        if (!destroyed) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            float scale = Math.min(1, Math.min(600f / img.getWidth(), 600f / img.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            Bitmap imgSmall = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);
            // img is the faceBitmap field, so the field's frame is recycled here once the scaled
            // copy exists.
            img.recycle();
            int options = 100;
            imgSmall.compress(Bitmap.CompressFormat.JPEG, options, stream);
            while (stream.toByteArray().length > 100 * 1024) {
                stream.reset();
                options = options - 10;
                imgSmall.compress(Bitmap.CompressFormat.JPEG, options, stream);
            }
            imgSmall.recycle();
            byte[] array = stream.toByteArray();
            try {
                // "image" is the form field name of the upload. If building or sending it throws,
                // the preview restarts and busy is cleared.
                FormFile formFile = new FormFile("image", array, "noName");
                uploadImage(formFile);
            } catch (Exception e) {
                handler.sendEmptyMessage(6);
                busy = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(FormFile formFile) {

        // step is stepCount + 1, so the first upload sends "1". The handler passed to upload is
        // how upload failures can reach onActivityMessage.
        final PostParams httpParams = new PostParams().addParam("token", AppPreferences.getInstance().getData4()).addParam("username", AppPreferences.getInstance().getData5()).addParam("sceret", AppConstants.secretKey).addParam("step", "" + (stepCount + 1));
        String result = HttpUploader.upload(BaseApplication.getUrls().getUPLOAD_IMAGE(), httpParams, formFile, handler);

        // The upload runs synchronously on this worker thread. An empty reply, an unparsable one,
        // a null bean or a flag other than "0" all restart the preview (6) and clear busy.
        if (StringUtils.isNotEmpty(result)) {
            try {
                FaceBean faceBean = JsonParser.fromJson(result, FaceBean.class);
                if (faceBean == null) {
                    handler.sendEmptyMessage(6);
                    busy = false;
                } else if ("0".equals(faceBean.flag)) {
                    // Returns with busy still true, so a closing screen does not restart capture.
                    if (destroyed) {
                        return;
                    }
                    // Progress moves to 30, 60 and then 90. Steps 1 and 2 pause capture through
                    // message 1; the third and any later step finish through message 2. busy is
                    // not cleared on success because message 1's thread does that.
                    stepCount++;
                    if (stepCount == 1) {
                        progressBar.setProgress(30);
                        dialogTitle = getResources().getString(R.string.recognition_one_title);
                        dialogContent = getResources().getString(R.string.recognition_one_content);
                        handler.sendEmptyMessage(1);
                    } else if (stepCount == 2) {
                        progressBar.setProgress(60);
                        dialogTitle = getResources().getString(R.string.recognition_two_title);
                        dialogContent = getResources().getString(R.string.recognition_two_content);
                        handler.sendEmptyMessage(1);
                    } else {
                        progressBar.setProgress(90);
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(6);
                    busy = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(6);
                busy = false;
            }
        } else {
            handler.sendEmptyMessage(6);
            busy = false;
        }
    }

    // Needs cameraInfo to be created first, as surfaceCreated does. Example: a front camera at 270
    // with display rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. A back
    // camera at 90 gives (90 - 0 + 360) % 360 = 90.
    public void setCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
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
            default:
                break;
        }
        int result;
        // Saves the raw sensor orientation, not the display result, because frame rotation in
        // processPreviewFrame depends on the sensor alone.
        cameraOrientation = cameraInfo.orientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // Setting busy before finishing stops any frame still arriving from starting a new
                // upload.
                busy = true;
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the back button: frames are ignored from here on.
        busy = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A camera still held only needs its preview restarted. If onPause released it but the
        // surface is still valid, the holder will not report creation again, so surfaceCreated is
        // called directly after clearing busy, which onPause had set.
        if (camera != null) {
            camera.setPreviewCallback(new PreviewFrameCallback());
            camera.startPreview();
        } else if (previewSurface.getHolder().getSurface() != null && previewSurface.getHolder().getSurface().isValid()) {
            busy = false;
            surfaceCallback.surfaceCreated(previewSurface.getHolder());
        }
        sleepManager.setScreenBrightness(230);
    }

    @Override
    protected void onPause() {
        // busy goes up first so late frames are ignored. The callback is cleared before release so
        // no frame is delivered to a released camera, and nulling the field lets onResume reopen
        // it. Exceptions are swallowed so super.onPause still runs.
        busy = true;
        try {
            if (camera != null) {
                camera.stopPreview();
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
    protected void onStop() {
        // Restores the saved value and finishes, so a hidden screen is never resumed; coming back
        // starts enrollment over.
        super.onStop();
        sleepManager.setScreenBrightness(savedTimeout);
        finish();
    }

    @Override
    protected void onDestroy() {
        // destroyed stops the upload path of any worker still running. Removing message 1 and the
        // dots animation stops UI updates after destruction.
        destroyed = true;
        busy = true;
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(9);
            handler.removeMessages(10);
            handler.removeMessages(11);
        }
        // Dismissing showing dialogs avoids leaking their windows when the activity goes away.
        if (null != firstDialog && firstDialog.isShowing()) {
            firstDialog.dismiss();
        }
        if (null != secondDialog && secondDialog.isShowing()) {
            secondDialog.dismiss();
        }
        super.onDestroy();
    }

    // Two gates run in order. frameLocked is set again on every frame that gets past it, even one
    // busy then drops, so the 200 ms spacing always holds. busy admits a single frame at a time.
    private class PreviewFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            if (frameLocked) {
                return;
            }
            frameLocked = true;
            handler.sendEmptyMessageDelayed(7, 200);
            if (busy) {
                return;
            }
            busy = true;
            // With no network, capture stops (5) and busy stays true; only the retry dialog's
            // confirm resumes it.
            if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
                handler.sendEmptyMessage(5);
                if (!networkErrorShown) {
                    showRetryDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.network_error));
                }
            } else {
                processPreviewFrame(data, camera);
            }
        }
    }

    // Owns the camera lifecycle tied to the preview surface.
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The loop opens only the first camera whose facing matches, and only while camera is
            // still null, so a repeat call never opens a second one. Setup runs in this order:
            // open, preview display, orientation, callback, parameters, margins, start. Any
            // exception shows the camera alert dialog, whose confirm sends 6.
            cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                // Prefers the front camera and falls back to the back one only when no front
                // camera exists. Only the first matching camera index is opened.
                int cameraType = hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                if (cameraInfo.facing == cameraType && camera == null) {
                    try {
                        camera = Camera.open(i);
                        camera.setPreviewDisplay(holder);
                        setCameraDisplayOrientation(i, camera);
                        camera.setPreviewCallback(new PreviewFrameCallback());
                        if (camera != null) {
                            cameraParams = camera.getParameters();
                            cameraParams.setPictureFormat(ImageFormat.JPEG);
                            int surfaceWidth = BaseApplication.screenWidth;
                            int surfaceHeight = BaseApplication.screenHeight;
                            PreviewSizeSelector cameraUtil = new PreviewSizeSelector(surfaceWidth, surfaceHeight);
                            Camera.Size previewSize = cameraUtil.selectPreviewSize(cameraParams);
                            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
                            cameraParams.setJpegQuality(100);
                            try {
                                // If the device rejects these parameters, the camera keeps its
                                // previous ones and the preview still starts.
                                camera.setParameters(cameraParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Compares the preview's height/width with the screen's width/height.
                            // Example: screen 1080 x 1920 (0.5625) and preview 1280 x 960 (0.75).
                            // Since 0.75 is larger, realWidth = 1920 * 960 / 1280 = 1440 and
                            // leftOffset = -(1440 - 1080) / 2 = -180. A preview that is relatively
                            // taller gives a negative topOffset instead.
                            if ((float) cameraUtil.getPreviewHeight() / cameraUtil.getPreviewWidth() != (float) surfaceWidth / surfaceHeight) {
                                if ((float) cameraUtil.getPreviewHeight() / cameraUtil.getPreviewWidth() > (float) surfaceWidth / surfaceHeight) {
                                    int realWidth = surfaceHeight * cameraUtil.getPreviewHeight() / cameraUtil.getPreviewWidth();
                                    leftOffset = -(realWidth - surfaceWidth) / 2;
                                } else if ((float) cameraUtil.getPreviewHeight() / cameraUtil.getPreviewWidth() < (float) surfaceWidth / surfaceHeight) {
                                    int realHeight = surfaceWidth * cameraUtil.getPreviewWidth() / cameraUtil.getPreviewHeight();
                                    topOffset = -(realHeight - surfaceHeight) / 2;
                                }
                            }
                            // The same negative margin on opposite sides keeps the enlarged
                            // surface centred.
                            FrameLayout.LayoutParams layoutParam1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParam1.leftMargin = leftOffset;
                            layoutParam1.rightMargin = leftOffset;
                            layoutParam1.topMargin = topOffset;
                            layoutParam1.bottomMargin = topOffset;
                            previewSurface.setLayoutParams(layoutParam1);
                            camera.startPreview();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogTitle = getResources().getString(R.string.dialog_title);
                        dialogContent = getResources().getString(R.string.dialog_camera_alert);
                        showErrorDialog(dialogTitle, dialogContent);
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    holder.removeCallback(this);
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示无法获取摄像头而取消的dialog
     */
    private void showErrorDialog(String title, String message) {
        // Confirm restarts the preview through 6 and clears busy; cancel does nothing.
        DialogHelper.showAlertDialog(this, title, message, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(6);
                busy = false;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 显示继续录入人脸dialog
     */
    private void showRetryDialog(String title, String message) {
        // Both callers leave the preview stopped and busy true, so "continue" (confirm) is the
        // only way back to capture, and cancel closes the screen.
        DialogHelper.showTwoButtonDialog(this, getString(R.string.cancel), getString(R.string.text_face_continue), title, message, true, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(6);
                busy = false;
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * 提示重新登录，确认后关闭页面
     */
    private void showFaceRemovedDialog() {
        // Used by message 8 once the local face table has been rebuilt.
        DialogHelper.showAlertDialog(this, getString(R.string.dialog_login_again), getString(R.string.face_detele), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 判断是否有指定朝向的摄像头
     */
    private boolean hasCamera(int cameraType) {
        // Returns true at the first camera whose facing matches; below Gingerbread, where the
        // multi-camera API does not exist, it returns false.
        boolean isHasCamera = false;
        // getSdkVersion only returns the SDK level here.
        if (getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (cameraType == info.facing) {
                    isHasCamera = true;
                    break;
                }
            }
        }
        return isHasCamera;
    }

    private int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results to FaceRecognitionPermissions together with
        // this activity.
        FaceRecognitionPermissions.handleCameraPermissionResult(this, requestCode, grantResults);
    }

    // Nothing is done on grant here; the camera is opened only by surfaceCreated, either from the
    // holder or from onResume.
    public void onCameraGranted() {

    }

    public void showPermissionRationale(PermissionRequest request) {
        // Explains the need for the camera before the request goes ahead or is dropped.
        showPermissionDialog(R.string.permission_camer_rationale, request);

    }

    public void onCameraDenied() {
        // Denial and never-ask-again show the same toast.
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }

    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }

    private void showPermissionDialog(int resourceId, final PermissionRequest request) {
        // Not cancelable, so the user must pick one: allow calls proceed() to continue the
        // request, refuse calls cancel().
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false).setMessage(resourceId).show();


    }

}
