/*
 * Reads the whole asset named model into a byte array.
 */
package com.telbevo.app.android.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelFileUtils {
    /**
     * 读取assets中的model文件
     * @param context Context
     * @return model byte数组
     */
    public static byte[] readModelAsset(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            inputStream = context.getAssets().open("model");
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // On an IOException the bytes read so far are returned, an empty array if the asset could
        // not be opened, never null. Closing a ByteArrayOutputStream has no effect, so toByteArray
        // still works after it.
        return outputStream.toByteArray();
    }

}
