package com.telbevo.app.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.pwdbox.PasswordListFragment;
import com.telbevo.app.android.activity.tab.MineFragment;
import com.telbevo.app.android.activity.tab.OtpSharedState;
import com.telbevo.app.android.activity.tab.VerificationCenterFragment;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void forgetTheShownLock() {
        UnlockActivity.isLockShowing = false;
    }

    @Test
    public void offlineStartLocksWithTheGestureAndTheTabsSwitch() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        preferences.setData4("token-1");
        preferences.setData5("+8613800000000");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder opened = new StringBuilder();
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
                next = shadowOf(main).getNextStartedActivity()) {
            opened.append(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName()).append(' ');
        }
        assertTrue(opened.toString(), opened.toString().contains(UnlockActivity.class.getName()));

        assertTrue(main.contentPager.getCurrentFragment() instanceof PasswordListFragment);
        main.findViewById(R.id.main_captcha).performClick();
        assertTrue(main.contentPager.getCurrentFragment() instanceof OtpSharedState);
        main.findViewById(R.id.main_center).performClick();
        assertTrue(main.contentPager.getCurrentFragment() instanceof VerificationCenterFragment);
        main.findViewById(R.id.main_mine).performClick();
        assertTrue(main.contentPager.getCurrentFragment() instanceof MineFragment);
    }
}
