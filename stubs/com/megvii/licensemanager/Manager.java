// Stand-in for the Megvii licence manager: there is no licence server, so every licence request
// is refused. Nothing here can make a licence pass.
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final List<LivenessLicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /**
     * Asks for a licence for the given device id. The answer is always a refusal: each registered
     * licence manager records it, and false is returned.
     */
    public boolean takeLicenseFromNetwork(String uuid) {
        for (LivenessLicenseManager licenseManager : licenseManagers) {
            licenseManager.refuse();
        }
        return false;
    }
}
