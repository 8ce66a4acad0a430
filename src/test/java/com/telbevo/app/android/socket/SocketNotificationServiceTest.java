package com.telbevo.app.android.socket;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.auth.BoundActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.igexin.sdk.PushManager;
import com.telbevo.server.Accounts;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SocketNotificationServiceTest {

    private static final String USER = "+8613800000000";

    @Test
    public void aLoginRequestArrivesOverThePushChannelAndIsShown() throws Exception {
        StandInServer server = new StandInServer().start();
        // Every connection made through BasicNetwork.openConnection now goes through this server;
        // the finally block clears the property again.
        System.setProperty("telbevo.server", server.getUrl());
        // Cleared here and again in the finally block, so the test neither starts nor ends with a
        // value another test left.
        BaseApplication.urls = null;
        // Stays null until the service is created, so the finally block destroys only a service
        // that exists.
        ServiceController<SocketNotificationService> service = null;
        try {
            // Logged in; the push SDK's client id is the push id, stored on both sides as Set_PushID
            // leaves it.
            Application app = RuntimeEnvironment.getApplication();
            PushManager.getInstance().initialize(app);
            final String pushId = PushManager.getInstance().getClientid(app);
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            preferences.setSecretFlag(true);
            server.accounts().addUser(USER);
            Accounts.Session session = server.accounts().login(USER);
            session.device.put("push_id", pushId);
            preferences.setData4(session.token);
            preferences.setData5(USER);
            preferences.setMessageKey(pushId);
            preferences.setData1(pubkey());

            // The home screen opened offline (no password sync) and locked; the user unlocks, the
            // network comes back and the user returns to the home screen, which then binds the
            // push service. Robolectric does not create a bound service: the test does, as the
            // system would for the home screen's bindService.
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept before it is cleared, so that the same network, with its type name, can be
            // restored after the unlock.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // Robolectric's networks have no type names, a phone's do; this one is on mobile data.
            ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
            shadowOf(connectivity).setActiveNetworkInfo(null);
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            UnlockActivity.isLockShowing = false;
            shadowOf(connectivity).setActiveNetworkInfo(network);
            Intent bind = new Intent(app, SocketNotificationService.class);
            service = Robolectric.buildService(SocketNotificationService.class, bind).create();
            // Hands this service's binder to the home screen's bindService.
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
            // Must come after the network is restored: leaving and returning to the home screen is
            // what makes it bind.
            home.pause().stop().restart().resume();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.push().registered(pushId);
                }
            });

            // A site asks to log the user in: the push arrives, the home screen fetches the
            // request with Pushs and opens its confirmation.
            server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
            final MainActivity main = home.get();
            // An array because the anonymous Callable may capture only effectively final variables
            // but must still record the intent.
            final Intent[] opened = new Intent[1];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Drains every started activity and keeps the last BoundActivity intent;
                    // intents without a component are skipped.
                    for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
                            next = shadowOf(main).getNextStartedActivity()) {
                        if (next.getComponent() != null
                                && next.getComponent().getClassName().equals(BoundActivity.class.getName())) {
                            opened[0] = next;
                        }
                    }
                    return opened[0] != null;
                }
            });
            // Robolectric only records started activities, so the confirmation screen is built
            // from the recorded intent.
            BoundActivity screen = Robolectric.buildActivity(BoundActivity.class, opened[0]).setup().get();
            // The name passed in the request above.
            assertEquals("Mail", ((TextView) screen.findViewById(R.id.tv_app_name)).getText().toString());
        } finally {
            if (service != null) {
                service.destroy();
            }
            UnlockActivity.isLockShowing = false;
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
