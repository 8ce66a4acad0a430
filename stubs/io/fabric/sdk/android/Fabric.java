// Stand-in for the Fabric SDK: inert, nothing is started and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Takes the kits (here only Crashlytics) and does nothing with them.
     */
    public static void with(Context context, Object... kits) {
    }
}
