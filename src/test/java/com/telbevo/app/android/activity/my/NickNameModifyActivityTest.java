package com.telbevo.app.android.activity.my;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.StandInServer;
import com.telbevo.server.Vaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NickNameModifyActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void savingANewNicknameStoresItOnTheServerAndInTheLocalRecord() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // Logged in, with the vault user bound and the local record made, as login leaves it.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            server.accounts().addUser(USER);
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            preferences.setData1(pubkey());
            final Vaults.User vaultUser = server.vaults().bind(USER);
            // The app is given the vault's user id here; the server's vault user is the object
            // whose nickname is checked at the end.
            BaseApplication.setUserId(vaultUser.userId);
            final TelbevoDao dao = new TelbevoDao();
            dao.insertRecord(USER, "", "", "[]");

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NickNameModifyActivity.class)
                    .putExtra("nickname", "old");
            NickNameModifyActivity screen = Robolectric.buildActivity(NickNameModifyActivity.class, intent).setup().get();
            ((EditText) screen.findViewById(R.id.et_nickname)).setText("Alice");
            screen.findViewById(R.id.activity_title_right).performClick();

            // The save is not checked at once: the test polls until the local record shows Alice,
            // and only then checks the server's user and the closing screen.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Alice".equals(dao.getNickname(USER));
                }
            });
            assertEquals("Alice", vaultUser.nickname);
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
