/*
 * Blurs a bitmap off the main thread and shows the result on a given view. doInBackground hands
 * the first bitmap to blurInBackground, which calls DeviceUtil.blurBitmap, and onPostExecute then
 * passes the output to applyBlurred on the main thread.
 */
package com.telbevo.app.android.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private View targetView;

    /**
     * 构造函数
     *
     * @param view
     */
    public BlurTask(View view) {
        this.targetView = view;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap blurredBitmap = blurInBackground(params);

        return blurredBitmap;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(Bitmap blurredBitmap) {
        applyBlurred(blurredBitmap);

    }


    /**
     * 应用绘制
     *
     * @param blurredBitmap Bitmap
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void applyBlurred(Bitmap blurredBitmap) {
        super.onPostExecute(blurredBitmap);
        // An ImageView gets the bitmap as its image; any other view gets it wrapped as its
        // background, which needs API 16 as the annotation marks.
        if(targetView instanceof ImageView){
            ((ImageView)(targetView)).setImageBitmap(blurredBitmap);
        }else{
            targetView.setBackground(new BitmapDrawable(blurredBitmap));
        }
    }

    /**
     * 在非主线程中的任务
     *
     * @param params bitmaps
     * @return blurBitmap
     */
    protected Bitmap blurInBackground(Bitmap... params) {
        // Only the first bitmap is blurred, so execute needs at least one, and
        // DeviceUtil.blurBitmap recycles it.
        Bitmap bmp = params[0];
        Bitmap blurredBitmap = DeviceUtil.blurBitmap(bmp);
        return blurredBitmap;

    }

}
