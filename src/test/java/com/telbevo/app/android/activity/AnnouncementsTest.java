/*
 * setUp starts the server, points the app at it and fills AppPreferences as a signed-in user: a
 * fresh encrypted seed, the server's public key, a login token, the phone number and the secret
 * flag. Each test publishes a version or a notice on the server, drives MainActivity, and polls
 * with waitFor until the expected dialog, badge or started activity appears. Network access is
 * switched off at chosen points through the ConnectivityManager shadow. tearDown stops the server
 * and resets static state that would otherwise carry into the next test.
 */
package com.telbevo.app.android.activity;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.my.MessageActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.UpdateDialog;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.weight.BadgerRadioButton;
import com.telbevo.server.Accounts;
import com.telbevo.server.Announcements;
import com.telbevo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * What the service publishes, as the home screen shows it from the app's start: a new version
 * (optional or forced) and notices.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * Used both as the server account and as the signed-in user's name in preferences.
     */
    private static final String USER = "+8613800000003";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        // pubkey sends a request through the app's own request queue, so it can run only after the
        // property and urls are reset above.
        preferences.setData1(pubkey());
        server.accounts().addUser(USER);
        // The token comes from the server's own login for USER, so requests sent with it are
        // accepted as this user's.
        preferences.setData4(server.accounts().login(USER).token);
        preferences.setData5(USER);
        preferences.setSecretFlag(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
        // isLockShowing is static and outlives the activity, so a leftover true would carry into
        // the next test.
        UnlockActivity.isLockShowing = false;
        // A forced update's dialog cannot be closed, so its mark stays up.
        ReflectionHelpers.setStaticField(UpdateDialog.class, "dialogShowing", false);
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The home screen, online while it is created (when it asks for the version), offline after. */
    private static MainActivity startHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create();
        goOffline();
        // Only create ran while the network was available; the remaining lifecycle steps run
        // offline.
        return home.start().postCreate(null).resume().visible().get();
    }

    private static Dialog dialogWith(int id) {
        // Looks only at the latest dialog and returns null unless it is showing and holds the
        // given view, so waitFor keeps polling until the right dialog is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    @Test
    public void aNewerVersionIsOfferedAtStart() throws Exception {
        // versionCode + 1 always makes the published version newer than the installed one.
        server.announcements().publishVersion(BaseApplication.versionCode + 1, Announcements.NORMAL,
                "Faster sync", new byte[]{1, 2, 3});
        startHome();
        waitFor(() -> dialogWith(R.id.updata_cancal) != null);
        Dialog offer = dialogWith(R.id.updata_cancal);
        assertEquals("Faster sync", ((TextView) offer.findViewById(R.id.updata_text)).getText().toString());
        offer.findViewById(R.id.updata_cancal).performClick();
        // Cancel dismisses the optional offer at once.
        assertFalse(offer.isShowing());
    }

    @Test
    public void aForcedUpdateDownloadsAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[10000];
        // The fake package begins with the two bytes zip archives, and so APK files, start with.
        apk[0] = 'P';
        apk[1] = 'K';
        server.announcements().publishVersion(BaseApplication.versionCode + 1, Announcements.FORCED,
                "Security fix", apk);
        // External storage is reported as mounted before the home screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startHome();
        waitFor(() -> dialogWith(R.id.forbiden_alter_ok) != null);
        dialogWith(R.id.forbiden_alter_ok).findViewById(R.id.forbiden_alter_ok).performClick();

        final Intent[] installer = new Intent[1];
        waitFor(() -> {
            // Each poll drains the queue of started activities and skips every intent until a VIEW
            // one appears; the loop stops once one is found.
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null && installer[0] == null;
                    next = shadowOf(main).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    installer[0] = next;
                }
            }
            return installer[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // Comparing the saved file with the published bytes shows the download arrived complete
        // and unchanged.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
    }

    @Test
    public void aPublishedNoticeBadgesTheMineTabAndOpensInMessages() throws Exception {
        server.announcements().publishNotice("Maintenance on Sunday");
        // Face and voice are enrolled, so only the notice can badge the tab.
        Accounts.User user = server.accounts().user(USER);
        // Enrollment is recorded both on the server's account and in the app's local face and
        // voice databases.
        user.face = "1";
        user.voiceId = "vid-3";
        user.regId = "yc1test800003";
        new FaceDao().insertFace(USER, "", "", 1);
        new VoiceBiz().addVoice(user.regId, user.voiceId, 1, USER);
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BadgerRadioButton mine = (BadgerRadioButton) main.findViewById(R.id.main_mine);
        // The badge is set asynchronously, so the test polls until it reads "-1".
        waitFor(() -> "-1".equals(mine.getBadger()));

        mine.performClick();
        ListView menu = (ListView) main.findViewById(R.id.lv_my);
        // The menu's message row turns red.
        waitFor(() -> menu.getChildAt(2) != null && shadowOf(((ImageView) menu.getChildAt(2)
                .findViewById(R.id.iv_item_icon)).getDrawable()).getCreatedFromResId() == R.mipmap.icon_message_center_red);
        // Row 2 is the message row checked above; it is clicked with position and id 2.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        Intent next;
        do {
            // Skips every other started activity; if the queue runs out first, next is null and
            // the assertion below fails.
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !MessageActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        Robolectric.buildActivity(MessageActivity.class, next).setup();
        // Setting up the message screen with the intent the menu sent leaves getMyMessage at 1.
        assertEquals(1, AppPreferences.getInstance().getMyMessage());
    }
}
