// Stand-in for the Megvii liveness SDK's detector. The real one works only with a licence in the
// cache, and the stand-in licence manager never grants one: init fails and no frame is examined.
package com.megvii.livenessdetection;

import android.content.Context;

public class Detector {

    /** The action asked for; NONE before any, DONE after the last. */
    public enum DetectionType {
        NONE, DONE, BLINK, MOUTH, POS_PITCH, POS_YAW
    }

    /** Why a detection failed. */
    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT
    }

    public interface DetectionListener {
        /** The current action was done; returns the next action to look for. */
        DetectionType onDetectionSuccess(DetectionFrame validFrame);

        void onDetectionFailed(DetectionFailedType type);

        /** Each examined frame, with the time left for the current action. */
        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private DetectionListener listener;
    private DetectionType detectionType = DetectionType.NONE;

    public Detector(Context context, DetectionConfig config) {
    }

    /**
     * True when a licence is in the cache. There never is one here, so this is always false.
     */
    public synchronized boolean init(Context context, byte[] model, String modelPath) {
        return new LivenessLicenseManager(context).checkCachedLicense() > 0;
    }

    public synchronized void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    /**
     * Examines one preview frame. A detector that did not initialise drops every frame, as the SDK
     * does, and without a licence none ever initialises.
     */
    public synchronized boolean doDetection(byte[] imageData, int width, int height, int rotation) {
        return false;
    }

    public synchronized void changeDetectionType(DetectionType type) {
        detectionType = type;
    }

    public synchronized void reset() {
        detectionType = DetectionType.NONE;
    }

    public synchronized void release() {
        listener = null;
    }
}
