package com.telbevo.app.android.detection;

/**
 * What LivenessCameraController reports to its screen. Every call comes on the main thread.
 */
public interface FaceResultListener {

    /** A face is in the picture; the screen may now give the steps. */
    void onFaceFound();

    /** The steps were taken over; the first one starts. */
    void onStepsSet();

    /** Step number step (from 0) starts, with timeLimit seconds to do it. */
    void onStep(int step, long timeLimit);

    /** A frame was examined during step number step, with remainTime ms left for it. */
    void onFrame(long remainTime, int step);

    /** Every step was done: img is the face, as JPEG. */
    void onSuccess(byte[] img);

    /** Detection failed; errorCode is one of LivenessCameraController's DETECTION_ codes. */
    void onError(int errorCode);
}
