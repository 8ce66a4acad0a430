// Stand-in for the Megvii liveness SDK's detector settings; the defaults are all the app uses.
package com.megvii.livenessdetection;

public class DetectionConfig {

    private DetectionConfig() {
    }

    public static class Builder {
        public DetectionConfig build() {
            return new DetectionConfig();
        }
    }
}
