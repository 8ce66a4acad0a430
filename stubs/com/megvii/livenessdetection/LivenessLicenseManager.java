// Stand-in for the Megvii liveness SDK's licence holder: it never holds a licence; it only
// remembers that one was refused.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {

    private boolean refused;

    public LivenessLicenseManager(Context context) {
    }

    /**
     * Called by the licence manager when the licence server says no.
     */
    public void refuse() {
        refused = true;
    }

    /**
     * The expiry time of the licence in the cache, or 0 when there is none. No licence is ever
     * granted, so the cache is always empty.
     */
    public long checkCachedLicense() {
        return 0;
    }
}
