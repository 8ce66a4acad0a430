package com.telbevo.app.android.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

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

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a QR code with the back camera: preview frames are decoded with zxing on a worker thread
 * until one holds a code, whose text is returned as RESULT_OK with the extra "result". Without a
 * usable camera the screen says so and finishes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView previewView;
    private Camera camera;
    private boolean surfaceReady;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initData() {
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
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (!openCamera()) {
            failWithoutCamera();
            return;
        }
        if (surfaceReady) {
            startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        decodeThread.quit();
        super.onPause();
    }

    private boolean openCamera() {
        try {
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
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void failWithoutCamera() {
        closeCamera();
        showToastRes(R.string.capture_no_camera);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            failWithoutCamera();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (camera == null || data == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            returnResult(result.getText());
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
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void returnResult(String text) {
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
        surfaceReady = false;
    }
}
