// Stand-in for the Megvii liveness SDK's examined frame. The stand-in detector examines no frame
// (it never has a licence), so none is ever made.
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceInfo;

public class DetectionFrame {

    private FaceInfo faceInfo;
    private byte[] croppedFace;

    private DetectionFrame() {
    }

    /** The face found in the frame, or null. */
    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    /** The face cut out of the frame, as JPEG. */
    public byte[] getCroppedFaceImageData() {
        return croppedFace;
    }
}
