/*
 * Reads the system-wide brightness setting and overrides the brightness of the given activity's
 * window only, both on a 0–255 scale.
 */
package com.telbevo.app.android.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：调节屏幕的亮度
 */
public class BrightnessController {

    private Activity activity;

    public BrightnessController(Activity context) {
        activity = context;
    }

    /**
     * 获取系统屏幕的亮度
     *
     * @return
     */
    public int getScreenBrightness() {
        int paramInt = 255;
        try {
            // Falls back to 255 when the setting cannot be read, because any exception is
            // swallowed.
            paramInt = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
        } catch (Exception localException) {
        }
        return paramInt;
    }

    /**
     * 设置当前窗口的亮度
     *
     * @param paramInt
     */
    public void setScreenBrightness(int paramInt) {
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // Maps 0–255 to the window's 0.0–1.0 range, e.g. 128 becomes about 0.502.
        float f = paramInt / 255.0F;
        localLayoutParams.screenBrightness = f;
        localWindow.setAttributes(localLayoutParams);
    }
}
