/*
 * Loads a native library when the class is first initialized and exposes two native string methods
 * that it implements.
 */
package com.telbevo.app.android.encrypt;

import android.content.Context;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.utils.FileUtils;

import java.io.File;

public class TelbevoString {

    static {
        try {
            // KITKAT and newer use System.loadLibrary; older releases load through ReLinker with
            // the app context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                System.loadLibrary("telbevo_studio_encreypt");
            } else {
                ReLinker.loadLibrary(BaseApplication.getAppContext(), "telbevo_studio_encreypt");
            }
        } catch (Error e) {
            // If loading throws any Error, such as UnsatisfiedLinkError, a library copied from the
            // app assets into the private "lib" directory is loaded by absolute path.
            File dir = BaseApplication.getAppContext().getDir("lib", Context.MODE_PRIVATE);
            File soFile = new File(dir, "libsecken_studio_encreypt.so");
            FileUtils.copyAsset(BaseApplication.getAppContext(), "libsecken_studio_encreypt.so", soFile);
            System.load(soFile.getAbsolutePath());
        }
    }

    public static native String encryptMethod(String orginData);

    public static native String decodeMethod(String encryptedData);

}
