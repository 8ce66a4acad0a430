/*
 * Settings screen for the gesture password: one row switches gesture verification on or off, and
 * two rows open the screens to change or recover the gesture. The on/off state lives in
 * AppPreferences as the secret flag, and the switch icon only mirrors that flag.
 */
package com.telbevo.app.android.activity.my.verification;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gesture.FindGestureActivity;
import com.telbevo.app.android.activity.gesture.Gesture_AlterActivity;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.common.AppPreferences;

public class GestureInfoSetActivity extends BaseActivity {

    private ImageView gestureImage;
    private RelativeLayout gestureSwitchLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gesture_info_set;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.set_gesture_verify);
        setBackClick();
    }

    @Override
    protected void initViews() {
        gestureImage = (ImageView) findViewById(R.id.gesture_turn);
        gestureSwitchLayout= (RelativeLayout) findViewById(R.id.rl_gesture_turn);
        gestureSwitchLayout.setOnClickListener(this);
        findViewById(R.id.write_gesture_layout).setOnClickListener(this);
        findViewById(R.id.find_gesture_layout).setOnClickListener(this);
    }

    /**
     * Re-reads the flag on every return to the screen, so a change made on the alter or find
     * screens, or anywhere else, shows without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppPreferences.getInstance().isSecretFlag()) {
            //手势密码开启
            gestureImage.setBackgroundResource(R.mipmap.bg_select_green);
        } else {
            //手势密码关闭
            gestureImage.setBackgroundResource(R.mipmap.bg_verification_normal);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            // Each tap flips the stored flag and the icon together; green means on, the normal
            // background means off.
            case R.id.rl_gesture_turn:
                //手势密码开关设置
                if (AppPreferences.getInstance().isSecretFlag()) {
                    // 手势密码设置为开启，改为关闭
                    gestureImage.setBackgroundResource(R.mipmap.bg_verification_normal);
                    AppPreferences.getInstance().setSecretFlag(false);
                } else {
                    //手势密码设置为关闭，改为开启
                    gestureImage.setBackgroundResource(R.mipmap.bg_select_green);
                    AppPreferences.getInstance().setSecretFlag(true);
                }
                break;
            // This row and the next only open another screen and do not change the flag here.
            case R.id.write_gesture_layout:
                //修改手势密码
                startPage(Gesture_AlterActivity.class);
                break;
            case R.id.find_gesture_layout:
                //找回手势密码
                startPage(FindGestureActivity.class);
                break;
        }
    }
}
