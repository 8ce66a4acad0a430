package com.telbevo.app.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapHelper {

    /**
     * Unused by the code shown.
     */
    final int bufferSize = 4096;

    /** The instance. */
    private static BitmapHelper instance;

    /**
     * Instantiates a new bitmap helper.
     */
    public BitmapHelper() {
    }

    /**
     * Gets the single instance of BitmapHelper.
     *
     * @return single instance of BitmapHelper
     */
    public static BitmapHelper getInstance() {
        if (instance == null) {
            instance = new BitmapHelper();
            return instance;
        } else {
            return instance;
        }
    }

    public byte[] toPngBytes(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 50 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
        return baos.toByteArray();
    }
}
