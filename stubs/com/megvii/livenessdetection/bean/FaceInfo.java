// Stand-in for the Megvii liveness SDK's face description; the app only asks whether there is one.
package com.megvii.livenessdetection.bean;

public class FaceInfo {
}
