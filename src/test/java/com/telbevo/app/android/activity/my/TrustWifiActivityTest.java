package com.telbevo.app.android.activity.my;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.Accounts;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrustWifiActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void addingTheCurrentWifiStoresItOnTheServerAndListsIt() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // Logged in as WelcomeActivity, LoginActivity and SendCodeActivity leave it.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            final Accounts.User user = server.accounts().addUser(USER);
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            preferences.setData1(pubkey());

            // The phone is on the Wi-Fi network "office" (a phone's networks have type names).
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi NetworkInfo is registered both under TYPE_WIFI and as the active
            // network, so either lookup finds it.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            // Each network the manager reports gets a type name, WIFI for TYPE_WIFI and MOBILE for
            // the rest, written by reflection into the mTypeName field.
            for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
                ReflectionHelpers.setField(network, "mTypeName",
                        network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
            WifiInfo info = ShadowWifiInfo.newInstance();
            // The SSID is the name the screen must show and the server must keep, and the BSSID is
            // what the server must store under mac.
            shadowOf(info).setSSID("office");
            shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

            TrustWifiActivity screen = Robolectric.buildActivity(TrustWifiActivity.class).setup().get();
            assertEquals("office", ((TextView) screen.findViewById(R.id.tv_wifiname_online)).getText().toString());

            // The user trusts it.
            screen.findViewById(R.id.is_trust).performClick();
            // Polls until the server's user has at least one trusted network; the first entry is
            // then read as a map with name and mac keys.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !user.wifi.isEmpty();
                }
            });
            assertEquals("office", user.wifi.get(0).get("name"));
            assertEquals("aa:bb:cc:dd:ee:ff", user.wifi.get(0).get("mac"));
            final ListView list = (ListView) screen.findViewById(R.id.wifi_list);
            // The list is checked apart from the server update, so it is polled again until an
            // adapter exists and holds exactly one row.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && list.getAdapter().getCount() == 1;
                }
            });
            // Calling getView with no recycled view builds a fresh row for position 0, from which
            // the name is read.
            TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_wifi_name);
            assertEquals("office", row.getText().toString());
            // The trust button's label must now read the added string.
            assertEquals(screen.getString(R.string.added),
                    ((TextView) screen.findViewById(R.id.is_trust)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
