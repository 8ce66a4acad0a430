/*
 * Inflates its layout and does nothing else: the data, view and click hooks are empty, and the
 * public static faceChecked flag is only declared.
 */
package com.telbevo.app.android.activity.face;

import android.view.View;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;

public class FaceIdentifyActivity extends BaseActivity {

    public static boolean faceChecked;


    @Override
    protected int getLayoutId() {
        return R.layout.face_indetify_activity;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onViewClick(View v) {

    }
}
