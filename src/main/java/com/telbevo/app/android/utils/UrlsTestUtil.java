/*
 * Loads a native library when the class is first used; fetchUrls returns whatever the native
 * getUrlsBean produces. If normal loading throws an Error, loadNativeFallback copies a .so from
 * the assets into the private libs directory and loads it by absolute path.
 */
package com.telbevo.app.android.utils;

import android.content.Context;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.UrlsBean;

import java.io.File;

public class UrlsTestUtil {
    static {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                System.loadLibrary("telbevo_studio_encreypt1");
            } else {
                ReLinker.loadLibrary(BaseApplication.getAppContext(), "telbevo_studio_encreypt1");
            }
        } catch (Error ignored) {
            loadNativeFallback();
        }
    }
    private static void loadNativeFallback() {
        File soDir = BaseApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE);
        File soFile = new File(soDir, "libsecken_studio_encreypt1.so");

        FileUtils.copyAsset(BaseApplication.getAppContext(), "libsecken_studio_encreypt1.so", soFile);
        // If the copy or this load fails, the Error escapes the static initializer and the class
        // cannot be used.
        System.load(soFile.getAbsolutePath());
    }

    public native UrlsBean getUrlsBean(UrlsBean UrlsBean);

    public  UrlsBean fetchUrls(final UrlsBean urlsBean) {
        return   getUrlsBean(urlsBean);
    }

}
