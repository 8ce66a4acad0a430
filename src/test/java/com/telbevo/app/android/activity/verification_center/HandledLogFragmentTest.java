package com.telbevo.app.android.activity.verification_center;

import static com.telbevo.app.android.StandInCalls.send;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HandledLogFragmentTest {

    private static final String USER = "+8613800000000";

    @Test
    public void anAgreedLoginShowsInTheHandledLogs() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            server.accounts().addUser(USER);
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            preferences.setData1(send(BaseApplication.getUrls().getGetpubkey(), null).getString("pubkey"));

            // A site asks to log the user in, and the user agrees on the phone.
            server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", preferences.getData4());
            map.put("username", USER);
            map.put("sceret", AppConstants.secretKey);
            map.put("appid", "mail-1");
            assertEquals("0", send(BaseApplication.getUrls().getAuthonekey(), map).getString("flag"));

            // MainActivity started offline (no push fetch), then its verification center tab.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_center).performClick();
            final Fragment center = main.contentPager.getCurrentFragment();
            final RecyclerView[] list = new RecyclerView[1];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    List<Fragment> pages = center.getChildFragmentManager().getFragments();
                    for (Fragment page : pages != null ? pages : new ArrayList<Fragment>()) {
                        if (page instanceof HandledLogFragment && page.getView() != null) {
                            list[0] = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
                        }
                    }
                    return list[0] != null && list[0].getChildCount() > 0;
                }
            });
            View row = list[0].getChildAt(0);
            assertEquals("Mail", ((TextView) row.findViewById(R.id.log_appname)).getText().toString());
            assertEquals("10.0.0.5", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
        } finally {
            UnlockActivity.isLockShowing = false;
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
