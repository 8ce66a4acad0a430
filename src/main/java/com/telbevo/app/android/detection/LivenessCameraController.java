/*
 * Drives a camera-backed liveness check. openCamera or restartDetection opens the camera, starts
 * its preview on the TextureView and arms the detector. While detecting is true, onPreviewFrame
 * then feeds each frame to the detector. The detector answers through onFrameDetected,
 * onDetectionSuccess and onDetectionFailed, which read the shared steps and stepIndex and post
 * every listener call to mainHandler. setSteps must come after the detector is armed, because
 * startDetector clears steps. The stop, preview-stop, error and release paths clear detecting, so
 * frames that arrive later are dropped.
 */
package com.telbevo.app.android.detection;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;

import java.io.IOException;
import java.util.List;

/**
 * Face liveness check: shows the front camera on a TextureView, hands each frame to the Megvii
 * detector and walks through the steps (actions) the screen gives. The detector starts only with
 * a liveness licence; without one, as without a camera, detection fails with DETECTION_FAIL.
 * Results go to the FaceResultListener on the main thread.
 */
public class LivenessCameraController implements Camera.PreviewCallback, Detector.DetectionListener,
        TextureView.SurfaceTextureListener {

    /**
     * Codes passed to onError: the next three map from the detector's failure types, and
     * DETECTION_FAIL covers everything else, including camera and initialisation failures.
     */
    public static final int DETECTION_FAIL = 10029;
    public static final int DETECTION_ACTIONBLEND = 10030;
    public static final int DETECTION_NOTVIDEO = 10031;
    public static final int DETECTION_TIMEOUT = 10032;

    /** Seconds given for each step after the first. */
    private static final long STEP_SECONDS = 10;

    private final Activity activity;
    private final Detector detector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private FaceResultListener listener;
    private Camera camera;
    private int cameraAngle;
    private boolean initialised;
    /**
     * Gate for onPreviewFrame; only startDetector sets it, and stops, errors and the final success
     * clear it.
     */
    private boolean detecting;
    /**
     * Null until setSteps; while null, frames report onFaceFound and a detection success asks the
     * detector for NONE.
     */
    private List<Detector.DetectionType> steps;
    private int stepIndex;

    public LivenessCameraController(Activity activity) {
        this.activity = activity;
        detector = new Detector(activity, new DetectionConfig.Builder().build());
        detector.setDetectionListener(this);
    }

    public void setPreviewTextureView(TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
    }

    public void setResultListener(FaceResultListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the front camera (else the first one), starts its preview and then the detector.
     */
    public void openCamera() {
        // Releases any camera already held, so a second call does not keep two open.
        closeCamera();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Stays 0 when no camera faces front, so the first camera is used.
            int cameraId = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // Read again for the chosen id, because when no front camera was found, info still
            // describes the last camera looped over.
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            // Kept for onPreviewFrame's rotation. Example: a front camera at 270 gets display
            // orientation (360 - 270) % 360 = 90, while a back camera at 90 keeps 90.
            cameraAngle = info.orientation;
            // A front camera is mirrored, so its picture turns the other way.
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation);
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            // Any failure, including Camera.open throwing when no camera exists, ends here before
            // the preview or the detector starts.
            reportError(DETECTION_FAIL);
            return;
        }
        startPreview();
        startDetector();
    }

    /**
     * Takes the steps to walk through; the first one is looked for at once.
     */
    public void setSteps(List<Detector.DetectionType> steps) {
        this.steps = steps;
        stepIndex = 0;
        // An empty list throws here; the first step is set on the detector before the screen is
        // told.
        detector.changeDetectionType(steps.get(0));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStepsSet();
                }
            }
        });
    }

    /**
     * Starts over from looking for a face, reopening the camera if it is closed.
     */
    public void restartDetection() {
        // openCamera already starts the preview and the detector, so only an already open camera
        // needs them started here.
        if (camera == null) {
            openCamera();
        } else {
            startPreview();
            startDetector();
        }
    }

    public void stopDetection() {
        // Cleared first, so frames still in flight are dropped before the camera goes.
        detecting = false;
        closeCamera();
    }

    /**
     * Starts the picture again; detection stays stopped until restartDetection.
     */
    public void startPreview() {
        // Without an available surface this returns quietly; onSurfaceTextureAvailable calls it
        // again once the view is ready.
        if (camera == null || textureView == null || !textureView.isAvailable()) {
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            reportError(DETECTION_FAIL);
        }
    }

    public void stopPreview() {
        detecting = false;
        // The camera stays open, so a later restartDetection takes its startPreview branch.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        stopDetection();
        detector.release();
        // Drops listener calls still queued, so none arrive after release.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void startDetector() {
        if (!initialised) {
            // Tried until it succeeds; a failed init leaves initialised false, so the next start
            // tries again.
            initialised = detector.init(activity, null, "");
        }
        if (!initialised) {
            reportError(DETECTION_FAIL);
            return;
        }
        // Back to searching for a face: steps are cleared, so setSteps must follow each start.
        steps = null;
        stepIndex = 0;
        detector.reset();
        detecting = true;
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first, so no frame reaches onPreviewFrame from a camera
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void reportError(final int errorCode) {
        // Cleared at once on the calling thread; only the listener call waits for the main thread.
        detecting = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!detecting) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is turned back by the camera angle: 270 gives 90, 90 gives 270, and 0 gives
        // 360.
        detector.doDetection(data, size.width, size.height, 360 - cameraAngle);
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame validFrame) {
        if (steps == null) {
            return Detector.DetectionType.NONE;
        }
        // Example with three steps: the first two successes move stepIndex to 1 and 2, each
        // posting onStep and returning that step's type. The third moves it to 3, clears detecting
        // and returns DONE with the cropped face. onStep is never posted for step 0; onStepsSet
        // stands for it.
        stepIndex++;
        if (stepIndex < steps.size()) {
            // Copied because stepIndex may move on before the posted runnable runs.
            final int step = stepIndex;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStep(step, STEP_SECONDS);
                    }
                }
            });
            return steps.get(step);
        }
        detecting = false;
        final byte[] face = validFrame.getCroppedFaceImageData();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(face);
                }
            }
        });
        return Detector.DetectionType.DONE;
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType type) {
        switch (type) {
            case ACTIONBLEND:
                reportError(DETECTION_ACTIONBLEND);
                break;
            case NOTVIDEO:
                reportError(DETECTION_NOTVIDEO);
                break;
            case TIMEOUT:
                reportError(DETECTION_TIMEOUT);
                break;
            default:
                reportError(DETECTION_FAIL);
                break;
        }
    }

    @Override
    public void onFrameDetected(final long timeout, DetectionFrame frame) {
        // All three values are read now, on the callback's thread, so the posted call reports the
        // state at this frame; timeout goes to onFrame as the remaining time.
        final boolean hasFace = frame.getFaceInfo() != null;
        final int step = stepIndex;
        final boolean stepping = steps != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (stepping) {
                    listener.onFrame(timeout, step);
                } else if (hasFace) {
                    listener.onFaceFound();
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView to release the SurfaceTexture itself after this
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
