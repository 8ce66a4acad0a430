/*
 * Resolves a Uri to a filesystem path and decodes a downsampled bitmap from a path. The context
 * form of getPath first tries the scheme-only getPath. It queries the content resolver for the
 * DATA column only when that returns null. decodeSampledBitmap reads the image bounds first and
 * picks the sample size before decoding any pixels.
 */
package com.telbevo.app.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 工具类：由 uri 取得文件路径，按目标尺寸采样解码图片
 */
public class UriUtils {

    /**
     * file:// 或没有 scheme 的 uri 直接给出路径，其它 uri 返回 null
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken to be a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * content:// uri 通过 ContentResolver 查询文件路径，查不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        String path = getPath(uri);
        // A null Uri also stops here, because the query below needs a Uri.
        if (path != null || uri == null) {
            return path;
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. If the provider lacks it, getColumnIndexOrThrow
            // throws, the catch logs the exception, and path stays null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 解码图片，按 2 的幂缩小到不小于 reqWidth x reqHeight
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // The sample size keeps doubling while the next halving still covers both targets. For a
        // 4000x3000 image and 1000x1000, 2 gives 2000x1500. Trying 4 would give 1000x750, which
        // fails on height, so 2 is kept.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
