/*
 * Loads a native library as UrlsTestUtil does, with another library and asset name: KitKat and
 * later use System.loadLibrary, older versions ReLinker, and any Error falls back to the copied
 * .so from assets.
 */
package com.telbevo.app.android.utils;

import android.content.Context;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.UrlsBean;

import java.io.File;

public class UrlsUtil {
    static {
        try {
            // BaseApplication.getAppContext() must return a context when this class loads, since
            // the ReLinker and fallback paths both use it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                System.loadLibrary("telbevo_studio_encreypt");
            } else {
                ReLinker.loadLibrary(BaseApplication.getAppContext(), "telbevo_studio_encreypt");
            }
        } catch (Error ignored) {
            File soDir = BaseApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE);
            File soFile = new File(soDir, "libsecken_studio_encreypt.so");

            FileUtils.copyAsset(BaseApplication.getAppContext(), "libsecken_studio_encreypt.so", soFile);
            System.load(soFile.getAbsolutePath());        }
    }
    public native UrlsBean getUrlsBean(UrlsBean UrlsBean);

    public  UrlsBean fetchUrls(final UrlsBean urlsBean) {
        return   getUrlsBean(urlsBean);
    }

}
