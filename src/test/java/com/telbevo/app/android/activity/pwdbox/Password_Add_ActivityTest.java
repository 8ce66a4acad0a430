/*
 * Drives the add-password screen end to end against a StandInServer. The test logs a user in
 * through preferences, runs one password sync so that a default vault exists, then types a name,
 * an account and a password into the screen and saves. It checks two copies of the same entry. The
 * server's row must hold only a ciphertext, which CryptoUtils.decryptWithSalt opens with the row's
 * own pwd_salt. TelbevoPasswordBiz must list the entry readable under the synced vault. The
 * telbevo.server property and the static BaseApplication.urls are shared with the rest of the app,
 * so both are set before any request and reset in finally.
 */
package com.telbevo.app.android.activity.pwdbox;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.utils.PasswordSyncManager;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Password_Add_ActivityTest {

    private static final String USER = "+8613800000000";

    @Test
    public void aNewPasswordTravelsSaltedAndComesBackReadable() throws Exception {
        final StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        // The cached urls are cleared after the property is set, so requests do not keep addresses
        // from an earlier server; finally clears both again.
        BaseApplication.urls = null;
        try {
            // Logged in as WelcomeActivity, LoginActivity and SendCodeActivity leave it.
            final AppPreferences preferences = AppPreferences.getInstance();
            // A seed must exist before the preferences below are written. It is generated at
            // random and kept only in its TelbevoString-encoded form.
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            server.accounts().addUser(USER);
            // setData4 takes the session token the server issued for USER, and setData5 takes the
            // user name, so the screen's requests carry a login the server knows.
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            new TelbevoDao().insertRecord(USER, "0", "[]", "[]");
            preferences.setData1(pubkey());

            // The password tab's first sync binds the user and brings its vaults.
            final boolean[] synced = new boolean[1];
            PasswordSyncManager sync = new PasswordSyncManager(new TelbevoDao(), new LibraryDao(), new TelbevoPasswordBiz());
            sync.setSyncListener(new PasswordSyncManager.SyncListener() {
                public void onStart2() { }
                public void onFinish() { synced[0] = true; }
                public void onError() { }
                public void onProgress(int value) { }
                public void onProgressMax(int value) { }
            });
            // startSync does not finish before returning, so the test polls the flag that onFinish
            // sets; the default library id is read only after that.
            sync.startSync();
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return synced[0];
                }
            });
            final String vaultId = new LibraryDao().getDefaultLibraryId();
            // An empty id would mean the sync brought no vault, so the saved password would have
            // no vault to belong to.
            assertFalse(vaultId.isEmpty());

            // The user adds a password from the "all" view and saves it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Password_Add_Activity.class)
                    .putExtra("lib_id", "all");
            final Password_Add_Activity screen = Robolectric.buildActivity(Password_Add_Activity.class, intent).setup().get();
            type((EditText) screen.findViewById(R.id.password_detail_change_netname), "Mail");
            type((EditText) screen.findViewById(R.id.password_detail_change_name).findViewById(R.id.passworditem_edittext), "me@mail.example");
            type((EditText) screen.findViewById(R.id.password_detail_change_pwd).findViewById(R.id.passworditem_edittext), "s3cret-Pass");
            // The title bar's right button saves; the test waits for the screen to finish before
            // it reads anything from the server.
            screen.findViewById(R.id.activity_title_right).performClick();
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return screen.isFinishing();
                }
            });

            // The server holds only the salted ciphertext.
            List<Map<String, Object>> stored = server.vaults().passwords(vaultId);
            assertEquals(1, stored.size());
            String sent = (String) stored.get(0).get("pwd_password");
            // The sent text must not contain the plain password, yet decrypting it with the row's
            // salt must give back exactly that password.
            assertFalse(sent.contains("s3cret-Pass"));
            assertEquals("s3cret-Pass", CryptoUtils.decryptWithSalt((String) stored.get(0).get("pwd_salt"), sent));

            // The phone keeps it readable, in the list of all passwords.
            List<ListPsdBean> all = new TelbevoPasswordBiz().listPasswords("all");
            assertEquals(1, all.size());
            assertEquals("Mail", all.get(0).getPwd_name());
            assertEquals("me@mail.example", all.get(0).getPwd_account());
            assertEquals("s3cret-Pass", all.get(0).getPwd_password());
            assertEquals(vaultId, all.get(0).getVault_id());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }

    /**
     * Puts text into a field the way typing would: focus first, then the text.
     */
    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }
}
