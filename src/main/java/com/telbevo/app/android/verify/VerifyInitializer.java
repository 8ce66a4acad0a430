package com.telbevo.app.android.verify;

import java.io.File;

/**
 * Prepares the app's data folder for the one-time-code store: the accounts database lives in its
 * databases/ folder, which is made here when missing.
 */
public class VerifyInitializer {

    public static void init(String dataDir) {
        File databases = new File(dataDir, "databases");
        // An existing folder is accepted first, because mkdirs also returns false when the folder
        // is already there. Any other failure, such as a file of that name, throws.
        if (!databases.isDirectory() && !databases.mkdirs()) {
            throw new IllegalStateException("cannot create " + databases);
        }
    }
}
