/*
 * Runs a QR scanning screen. onResume starts a decoding HandlerThread and opens the camera, and
 * the preview starts once both the camera and the SurfaceView's surface exist, in whichever order
 * those two arrive. Frames are requested one at a time with setOneShotPreviewCallback; each is
 * decoded on the worker thread, and the UI thread then either hands the found text to onScanned or
 * asks for one more frame. onPause releases the camera and quits the thread, so the whole cycle
 * starts again on every resume.
 */
package com.telbevo.app.android.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ScanBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.AddOtpEvent;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.verify.DependencyInjector;

import org.json.JSONObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans a QR code with the back camera: preview frames are decoded with zxing on a worker thread
 * until one holds a code, whose text is handed on by {@link #onScanned}. Without a usable camera
 * the screen says so and finishes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView previewView;
    private Camera camera;
    /**
     * The preview needs both an open camera and a created surface, and either one can come first;
     * this flag lets onResume know whether surfaceCreated has already passed.
     */
    private boolean surfaceReady;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * A single reader serves every frame. It is used only inside decode on the decode thread, and
     * only one frame is ever in flight, so frames never share it at the same time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initData() {
        // Hints limit decoding to QR codes only and read byte-mode text as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, R.string.back);
        setCenterTitle(R.string.capture_title);
        setBackClick();
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on every resume because onPause quits the previous one, and a quit
        // HandlerThread cannot be started again.
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // The thread is started before this check because onPause calls decodeThread.quit() even
        // after failWithoutCamera, and it needs a thread there.
        if (!openCamera()) {
            failWithoutCamera();
            return;
        }
        // If the surface already exists, the preview starts now; otherwise surfaceCreated starts
        // it when the surface arrives.
        if (surfaceReady) {
            startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // Quitting drops any decode still queued; a decode that is already running can still post
        // to the UI thread, where the null camera check stops it from asking for another frame.
        decodeThread.quit();
        super.onPause();
    }

    private boolean openCamera() {
        try {
            // With no cameras the open is not attempted. Camera.open() returns null when there is
            // no back-facing camera, which also counts as failure.
            if (Camera.getNumberOfCameras() == 0) {
                return false;
            }
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            // The camera is missing, in use by another app or not permitted.
            camera = null;
            return false;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The pending one-shot callback is cleared before the preview stops, so no frame is
            // delivered for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void failWithoutCamera() {
        // The camera is released first, because this also runs when startPreview fails after the
        // camera was opened.
        closeCamera();
        showToastRes(R.string.capture_no_camera);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            // The 90-degree turn only changes what is displayed; the frame bytes handed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only where it is listed as supported; otherwise the
            // parameters are left unchanged.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            // Registered after startPreview; because it is one-shot, each new frame has to be
            // asked for again, which keeps at most one frame being decoded.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            failWithoutCamera();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        // A null camera means onPause closed it between the request and the delivery of the frame.
        if (camera == null || data == null) {
            return;
        }
        // The preview size is read here on the camera's callback thread, so the worker uses only
        // the captured width and height and never touches the camera.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                // Back on the UI thread, because both the camera and the activity's result are
                // used there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            onScanned(result.getText());
                        } else if (camera != null) {
                            // Nothing found in this frame: ask for the next one.
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 preview frame; null when it holds no QR code.
     */
    private Result decode(byte[] data, int width, int height) {
        // The crop is the whole frame, and false means no horizontal flip. Only the first width ×
        // height bytes, the Y plane, are read; for example, a 640×480 frame uses its first 307200
        // bytes and ignores the chroma that follows.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is reset after every frame, whether or not a code was found, so no state
            // carries over to the next one.
            reader.reset();
        }
    }

    /**
     * Hands on a decoded text as MainActivity reads it: an otpauth link already stored comes back
     * as result 10 with "otp_exit"; a new one is registered on the server as AddAppActivity
     * registers a typed account, and comes back as result 9 with its AddOtpEvent ("addotp"); any
     * other text comes back as RESULT_OK with "result". A refusal or failure is shown and the
     * screen closes with RESULT_CANCELED.
     */
    void onScanned(final String text) {
        // A web login link is opened by this app's own activity through setPackage; no result is
        // set, so the caller gets Android's default RESULT_CANCELED.
        if (text.startsWith("telbevo://webauth")) {
            // A web login's code opens its confirmation, as its link does.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).setPackage(getPackageName()));
            finish();
            return;
        }
        if (!text.startsWith("otpauth://")) {
            returnResult(text);
            return;
        }
        // An account already in AccountDb sends no request and returns at once with result 10.
        if (DependencyInjector.getAccountDb().containsUri(text)) {
            setResult(10, new Intent().putExtra("otp_exit", text));
            finish();
            return;
        }
        final Uri uri = Uri.parse(text);
        // The label is "site:account" (AddAppActivity's form) or the account alone.
        String label = uri.getPath().substring(1);
        final String accountName = label.substring(label.indexOf(':') + 1).trim();
        final String siteName = label.indexOf(':') >= 0 ? label.substring(0, label.indexOf(':')).trim()
                : uri.getQueryParameter("issuer") != null ? uri.getQueryParameter("issuer") : accountName;
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("keyuri", text);
        params.put("pname", siteName);
        params.put("aname", accountName);
        params.put("sceret", AppConstants.secretKey);
        // "0" enters the account unpinned; the code tab treats a top value that ends in "1" as
        // pinned.
        params.put("is_top", "0");
        params.put("issuer", siteName);
        EncryptedSignedRequest request = new EncryptedSignedRequest(BaseApplication.getUrls().getCommit_Scan(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String key) {
                        hideLoading();
                        ScanBean scan = JsonParser.fromJson(response.toString(), ScanBean.class);
                        // Only flag "0" sets result 9. Any other flag shows the mapped error, and
                        // an unparseable reply (scan null) shows nothing; every path closes the
                        // screen, so a failure reaches the caller as RESULT_CANCELED.
                        if (scan != null && "0".equals(scan.flag)) {
                            AddOtpEvent addOtpEvent = new AddOtpEvent();
                            addOtpEvent.type = BaseEvent.Type.ADD_OTP;
                            addOtpEvent.setGid(scan.gid);
                            addOtpEvent.setSiteName(siteName);
                            addOtpEvent.setAccountName(accountName);
                            addOtpEvent.setKeyUri(text);
                            addOtpEvent.setLogoId(scan.logoid);
                            // The secret is read from the link's own query and travels inside the
                            // event to be stored locally.
                            addOtpEvent.setSecret(uri.getQueryParameter("secret"));
                            addOtpEvent.setCreateTime(scan.ctime);
                            setResult(9, new Intent().putExtra("addotp", addOtpEvent));
                        } else if (scan != null) {
                            showLongToast(ErrorMessages.errorMessages.get(scan.error_code));
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ErrorToaster.showError(error);
                        finish();
                    }
                }, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    private void returnResult(String text) {
        // No result is set once the screen has already begun finishing.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is still null when the surface appears before onResume has opened it;
        // onResume then starts the preview, seeing that surfaceReady is true.
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera is stopped and released in onPause.
        surfaceReady = false;
    }
}
