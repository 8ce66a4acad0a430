/*
 * Exercises the password tab's jobs, checking each result both in the server's maps and in the
 * local database. Each test signs in with signIn, creates vaults and entries directly on the
 * server, then calls sync() to pull them in through PasswordSyncManager. It then opens
 * MainActivity with no network and drives its fragments and the activities they start. setUp and
 * tearDown call freshState, which reflectively closes and drops DbHelper's instance and clears
 * DialogHelper's dialog; they also reset the "telbevo.server" property and BaseApplication.urls.
 * Each next screen is built from the intent the previous one recorded, through started(), and the
 * row helpers find children by label text, throwing AssertionError when none matches.
 * MemberAddActivityTest reuses freshState, signIn and addByHand.
 */
package com.telbevo.app.android.activity.pwdbox;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.DbHelper;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.PasswordHistoryDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.utils.PasswordSyncManager;
import com.telbevo.server.StandInServer;
import com.telbevo.server.Vaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The password tab's jobs against the stand-in server, each from the screen a user reaches it
 * from. What the user's other phone did, or another user, is made on the server directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTabJobsTest {

    /**
     * USER is the signed-in account; OTHER is a second account that some tests create and bind on
     * the server.
     */
    private static final String USER = "+8613800000000";
    private static final String OTHER = "+8613800000001";

    private StandInServer server;
    private Vaults.User me;
    /**
     * Set only by tab(), so it stays null in tests that never open the home screen, which tearDown
     * checks.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // freshState runs before the server starts, so the test begins on a new database and a
        // free dialog slot.
        freshState();
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        // me holds the userId every vault call on the server takes.
        me = signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        // The home screen goes through pause, stop and destroy before freshState closes the
        // database under it.
        if (main != null) {
            main.pause().stop().destroy();
        }
        UnlockActivity.isLockShowing = false;
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
        // Run again after the server stops, so the next test also starts with no open database.
        freshState();
    }

    @Test
    public void aCollectedEntryIsListedInTheCollectedView() throws Exception {
        final Map<String, Object> mail = add(myVault(), "Mail", "s3cret-Pass");
        add(myVault(), "Bank", "b4nk-Pass");
        // sync runs first because tab() opens the home screen with no network.
        sync();
        PasswordListFragment tab = tab();
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.psd_listview);
        // One row per synced entry.
        assertEquals(2, list.getChildCount());

        // The collect box under the row's swipe.
        row(list, "Mail").findViewById(R.id.passwordbox_collect).performClick();
        // The collect click must change both the local collect list and the server's is_collect
        // field.
        waitFor(() -> new TelbevoPasswordBiz().listPasswords("collect").size() == 1);
        assertEquals("1", server.vaults().view(me, mail).get("is_collect"));

        // Picking the password_collect entry in the library picker narrows the list to the
        // collected entries.
        pick(tab, R.string.password_collect);
        waitFor(() -> list.getChildCount() == 1);
        // row throws if Mail is missing from the narrowed list.
        row(list, "Mail");
    }

    @Test
    public void anEditedEntryShowsItsEarlierPassword() throws Exception {
        Map<String, Object> mail = add(myVault(), "Mail", "old-Pass1");
        sync();
        PasswordDetailFragment detail = open(tab(), "Mail");

        detail.getView().findViewById(R.id.activity_title_right).performClick();
        // started fails unless the last started activity is the edit screen.
        final Password_Detail_Change_Activity edit = started(main.get(), Password_Detail_Change_Activity.class);
        type(edit.findViewById(R.id.password_detail_change_pwd), "new-Pass2");
        edit.findViewById(R.id.activity_title_right).performClick();
        waitFor(edit::isFinishing);
        // The map add returned is read again after the edit, so the server is expected to update
        // that same map in place; its password must decrypt with its own salt.
        assertEquals("new-Pass2", CryptoUtils.decryptWithSalt((String) mail.get("pwd_salt"), (String) mail.get("pwd_password")));
        assertEquals("new-Pass2", new TelbevoPasswordBiz().findPassword(id(mail)).getPwd_password());

        detail.getView().findViewById(R.id.activity_password_detial_before).performClick();
        Original_Pwd_Activity before = started(main.get(), Original_Pwd_Activity.class);
        // One earlier password is shown, and the first history row holds the old value.
        assertEquals(1, ((ViewGroup) before.findViewById(R.id.activity_original_pwd_layout)).getChildCount());
        assertEquals("old-Pass1", new PasswordHistoryDao().queryHistory(id(mail)).get(0).getPwd_password());
    }

    @Test
    public void anEntryDeletedOnItsEditScreenStaysOutOfASearchAndItsCancel() throws Exception {
        add(myVault(), "Mail", "s3cret-Pass");
        add(myVault(), "Mailbox", "b0x-Pass");
        add(myVault(), "Bank", "b4nk-Pass");
        sync();
        PasswordListFragment tab = tab();
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.psd_listview);
        // Mail is deleted through its edit screen before any search is typed.
        open(tab, "Mail").getView().findViewById(R.id.activity_title_right).performClick();
        final Password_Detail_Change_Activity edit = started(main.get(), Password_Detail_Change_Activity.class);
        edit.findViewById(R.id.password_detail_change_delete).performClick();
        waitFor(edit::isFinishing);

        // A search typed in two steps, then its cancel.
        tab.getView().findViewById(R.id.searchview_starsearch).performClick();
        EditText query = (EditText) tab.getView().findViewById(R.id.searchview_searchin);
        // Two setText calls give two text changes; advancing the clock 300 ms runs work posted
        // with a delay up to that.
        query.setText("Ma");
        query.setText("Mai");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Only Mailbox matches "Mai": Mail is deleted and Bank does not match.
        assertEquals(1, list.getChildCount());
        row(list, "Mailbox");
        tab.getView().findViewById(R.id.searchview_cancelsearch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After cancel the list has two rows, Mailbox and Bank, and the deleted Mail stays out.
        assertEquals(2, list.getChildCount());
        row(list, "Mailbox");
        row(list, "Bank");
    }

    @Test
    public void anEntryMovesToAnotherLibrary() throws Exception {
        Map<String, Object> mail = add(myVault(), "Mail", "s3cret-Pass");
        // Work is created on the server before sync, so the move screen lists it.
        String work = (String) server.vaults().addVault(me.userId, "Work", "1", "1", "0").get("vault_id");
        sync();
        PasswordDetailFragment detail = open(tab(), "Mail");

        detail.getView().findViewById(R.id.activity_password_detial_move).performClick();
        final Password_Move_Activity move = started(main.get(), Password_Move_Activity.class);
        ViewGroup libraries = (ViewGroup) move.findViewById(R.id.password_move_layout);
        child(libraries, R.id.library_item_name, "Work").performClick();
        waitFor(move::isFinishing);
        // Like the edited password, vault_id is read from the server's own map after the move.
        assertEquals(work, mail.get("vault_id"));
        assertEquals(work, new TelbevoPasswordBiz().findPassword(id(mail)).getVault_id());
    }

    @Test
    public void fromTheTrashOneEntryIsRestoredAndAnotherDeletedForGood() throws Exception {
        // trash returns the entry's map, so both entries start in the trash.
        final Map<String, Object> mail = server.vaults().trash(add(myVault(), "Mail", "s3cret-Pass"));
        final Map<String, Object> bank = server.vaults().trash(add(myVault(), "Bank", "b4nk-Pass"));
        sync();
        PasswordListFragment tab = tab();
        // The picker's password_recycle entry switches the list to trashed entries.
        pick(tab, R.string.password_recycle);
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.psd_listview);
        waitFor(() -> list.getChildCount() == 2);

        row(list, "Mail").findViewById(R.id.passwordbox_item_recycle_back).performClick();
        // Restoring must set the server map's is_delete to "0" and drop the row.
        waitFor(() -> "0".equals(mail.get("is_delete")) && list.getChildCount() == 1);
        row(list, "Bank").findViewById(R.id.passwordbox_item_recycle_del).performClick();
        // Deleting for good asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> new TelbevoPasswordBiz().listPasswords("recycle").isEmpty());

        // The entry must be gone from the server as well as from the local trash.
        assertNull(server.vaults().password((String) bank.get("vault_id"), id(bank)));
        assertEquals("Mail", new TelbevoPasswordBiz().listPasswords("all").get(0).getPwd_name());
    }

    @Test
    public void librariesAreCreatedSharedRenamedAndDeleted() throws Exception {
        // OTHER must exist on the server before the member screen adds it by number.
        server.accounts().addUser(OTHER);
        final Map<String, Object> old = server.vaults().addVault(me.userId, "Old", "1", "1", "0");
        final String spare = (String) server.vaults().addVault(me.userId, "Spare", "1", "1", "0").get("vault_id");
        sync();
        Library_Check_Activity picker = libraries(tab());

        // "+", shared, its name, then a member by number.
        picker.findViewById(R.id.activity_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.addlibrarylayout_share).performClick();
        PasswordLibrary_Add_Activity add = started(picker, PasswordLibrary_Add_Activity.class);
        type(add.findViewById(R.id.passwordlibrary_name), "Family");
        add.findViewById(R.id.activity_title_right).performClick();
        final MemberAddActivity members = started(add, MemberAddActivity.class);
        addMember(members, "13800000001");
        waitFor(members::isFinishing);
        // The new library is expected at index 3, after the vault at index 0, Old and Spare.
        Map<String, Object> family = server.vaults().vaults(me.userId, true).get(3);
        assertEquals("Family", family.get("vault_name"));
        // is_public must read "2" for a library created with the shared choice.
        assertEquals("2", family.get("is_public"));
        Vaults.User other = server.vaults().byUsername(OTHER);
        // The same map must appear first in OTHER's vault list, read with false as the flag.
        assertEquals(family, server.vaults().vaults(other.userId, false).get(0));

        // The edit icon of "Old", a new name.
        libraryRow(picker, "Old").findViewById(R.id.library_person_edit).performClick();
        final PasswordLibrary_Edit_Activity rename = started(picker, PasswordLibrary_Edit_Activity.class);
        type(rename.findViewById(R.id.passwordlibrary_edit_name), "New");
        rename.findViewById(R.id.activity_title_right).performClick();
        waitFor(rename::isFinishing);
        // The rename is checked on the server map returned when Old was created.
        assertEquals("New", old.get("vault_name"));

        // The edit icon of "Spare", delete.
        libraryRow(picker, "Spare").findViewById(R.id.library_person_edit).performClick();
        final PasswordLibrary_Edit_Activity delete = started(picker, PasswordLibrary_Edit_Activity.class);
        delete.findViewById(R.id.passwordlibrary_edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(delete::isFinishing);
        // The deleted library must be gone from the server and from the local LibraryDao.
        assertNull(server.vaults().vault(me.userId, spare));
        assertNull(new LibraryDao().getLibrary(spare));
    }

    @Test
    public void aLibraryPickedBelowADeletedOneIsThatLibrary() throws Exception {
        add(myVault(), "Mail", "s3cret-Pass");
        server.vaults().addVault(me.userId, "Alpha", "1", "1", "0");
        server.vaults().addVault(me.userId, "Beta", "1", "1", "0");
        server.vaults().addVault(me.userId, "Gamma", "1", "1", "0");
        sync();
        PasswordListFragment tab = tab();
        Library_Check_Activity picker = libraries(tab);

        // The edit icon of "Alpha", delete; the picker hears the edit screen's result.
        libraryRow(picker, "Alpha").findViewById(R.id.library_person_edit).performClick();
        final PasswordLibrary_Edit_Activity delete = started(picker, PasswordLibrary_Edit_Activity.class);
        delete.findViewById(R.id.passwordlibrary_edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(delete::isFinishing);
        // Results between separately built activities are not routed, so the edit screen's result
        // is handed to the picker here.
        shadowOf(picker).receiveResult(delete.getIntent(), shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        RecyclerView libraries = (RecyclerView) picker.findViewById(R.id.library_check_recycleview);
        // Measuring and laying out at 480 by 1600 makes the recycler's children match the list
        // after the deletion before a row is looked up.
        libraries.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        libraries.layout(0, 0, 480, 1600);

        // "Beta", now one row up.
        libraryRow(picker, "Beta").findViewById(R.id.library_check_radio).performClick();
        assertTrue(picker.isFinishing());
        // The tab's title must read Beta, the library that was clicked.
        assertEquals("Beta", ((TextView) tab.getView().findViewById(R.id.activity_title_center)).getText().toString());
    }

    @Test
    public void anEntrySharedWithASecondUserReachesItOnSync() throws Exception {
        // The second user's phone has synced before.
        server.accounts().addUser(OTHER);
        // bind gives OTHER a vault user; its first vault receives Notes.
        Vaults.User other = server.vaults().bind(OTHER);
        add(server.vaults().vaults(other.userId, true).get(0), "Notes", "n0tes-Pass");
        // Data5 is switched to OTHER and a sync record inserted for it, so this sync runs as
        // OTHER's phone.
        AppPreferences.getInstance().setData5(OTHER);
        new TelbevoDao().insertRecord(OTHER, "0", "[]", "[]");
        sync();

        // On the first user's phone, the share screen as the row's share icon opens it.
        Map<String, Object> mail = add(myVault(), "Mail", "s3cret-Pass");
        // Data5 and the app's user id are set back to USER, so the share is done as the first
        // user.
        AppPreferences.getInstance().setData5(USER);
        BaseApplication.setUserId(me.userId);
        // The psd_id and position extras open the member screen to share a single entry, not to
        // edit a library.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), MemberAddActivity.class)
                .putExtra("psd_id", id(mail)).putExtra("lib_id", (String) mail.get("vault_id"))
                .putExtra("from", "main").putExtra("position", 0);
        final MemberAddActivity members = Robolectric.buildActivity(MemberAddActivity.class, share).setup().get();
        addMember(members, "13800000001");
        waitFor(members::isFinishing);

        // Back on the second user's phone.
        AppPreferences.getInstance().setData5(OTHER);
        // Sync as OTHER again, now with the shared entry on the server.
        sync();
        ListPsdBean shared = new TelbevoPasswordBiz().findPassword(id(mail));
        assertEquals("Mail", shared.getPwd_name());
        // OTHER's copy reads is_reference "1", and its password is stored locally in plain text.
        assertEquals("1", shared.getIs_reference());
        assertEquals("s3cret-Pass", shared.getPwd_password());
    }

    @Test
    public void aSyncFromBeforeTheKeptChangesStartsOverWithEveryPage() throws Exception {
        add(myVault(), "Mail", "s3cret-Pass");
        sync();
        // The user's other phone adds more than the server's log keeps (and than two pages).
        for (int i = 0; i <= Vaults.LOG_LIMIT; i++) {
            add(myVault(), "Entry " + i, "");
        }
        // Makes sure the full fetch needs at least three pages, so paging past the second is
        // exercised.
        assertTrue(Vaults.LOG_LIMIT + 2 > 2 * Vaults.PAGE_SIZE);
        sync();
        // "Entry 0" has left the log: only the full fetch after error 40017 brings it.
        waitFor(() -> new TelbevoPasswordBiz().listPasswords("all").size() == Vaults.LOG_LIMIT + 2);
        // Index 0 is Mail and index 1 is Entry 0, the entry that left the log.
        Map<String, Object> first = myVaultPasswords().get(1);
        assertEquals("Entry 0", new TelbevoPasswordBiz().findPassword(id(first)).getPwd_name());
        // and the next sync goes on from the server's clock.
        String timestamp = new TelbevoDao().getTimestampByUserId(me.userId);
        // The stored sync timestamp must be no earlier than Entry 0's creation time.
        assertTrue(Long.parseLong(timestamp) >= Long.parseLong((String) first.get("create_time")));
    }

    @Test
    public void aPasswordPageThatFailsToArriveIsReported() throws Exception {
        // PAGE_SIZE + 1 entries, so the passwords need at least two pages.
        for (int i = 0; i <= Vaults.PAGE_SIZE; i++) {
            add(myVault(), "Entry " + i, "");
        }
        // The server fails while the second page is fetched.
        server.vaultRoute("/mobile/v1/passwords/get-page", call -> {
            throw new IllegalStateException("the page is gone");
        });
        // sync() returns only once onFinish has run, so a failed page must still end in onFinish.
        sync();
        // The only check: a toast must have been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aSyncWithNoEntriesFinishesAgain() throws Exception {
        sync();
        // The libraries are kept and there is still no entry, so the full fetch runs again.
        sync();
    }

    @Test
    public void anEntryDeletedForGoodOnTheOtherPhoneLeavesThisOne() throws Exception {
        Map<String, Object> mail = add(myVault(), "Mail", "s3cret-Pass");
        add(myVault(), "Bank", "b4nk-Pass");
        sync();
        // flush after trash removes Mail from the server for good.
        server.vaults().flush(server.vaults().trash(mail));
        sync();
        // After the second sync the local copy of Mail must be gone too.
        assertNull(new TelbevoPasswordBiz().findPassword(id(mail)));
    }

    // region helpers

    /** Logged in as USER, as the login screens leave it, with the vault user bound. */
    static Vaults.User signIn(StandInServer server) throws Exception {
        AppPreferences preferences = AppPreferences.getInstance();
        // The same preference steps as the login screens: a fresh Seed1, SecretFlag on and the +86
        // country code.
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        preferences.setSecretFlag(true);
        preferences.setCountryCode("+86");
        server.accounts().addUser(USER);
        // Data4 is set to the token from the server's own login, so the app's calls carry a live
        // session.
        preferences.setData4(server.accounts().login(USER).token);
        preferences.setData5(USER);
        // A sync record for USER with "0" and two empty JSON arrays, the same form used for OTHER.
        new TelbevoDao().insertRecord(USER, "0", "[]", "[]");
        preferences.setData1(pubkey());
        // bind returns the Vaults.User whose userId the tests pass to the vault calls.
        return server.vaults().bind(USER);
    }

    /** A new database, and DialogHelper's one dialog slot free of what earlier tests left. */
    static void freshState() throws Exception {
        // DbHelper's static instance is reached by reflection, because it is private.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The open helper is closed before the field is cleared, so its database is not left open.
        if (instance.get(null) != null) {
            ((DbHelper) instance.get(null)).closeDatabase();
        }
        instance.set(null, null);
        Field dialog = DialogHelper.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    private Map<String, Object> myVault() {
        // The first vault in the user's list, read with true as the flag, is where add puts
        // entries.
        return server.vaults().vaults(me.userId, true).get(0);
    }

    private List<Map<String, Object>> myVaultPasswords() {
        return server.vaults().passwords((String) myVault().get("vault_id"));
    }

    private static String id(Map<String, Object> password) {
        return (String) password.get("pwd_id");
    }

    /** An entry added on another phone. */
    private Map<String, Object> add(Map<String, Object> vault, String name, String password) {
        // LinkedHashMap keeps the fields in the order they are put when they are passed to the
        // server.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String salt = PasswordGenerator.generateRandomString();
        fields.put("pwd_name", name);
        fields.put("pwd_account", "me@example.com");
        // An empty password is stored as "" without encryption; the bulk loops rely on this.
        fields.put("pwd_password", password.isEmpty() ? "" : CryptoUtils.encryptWithSalt(salt, password));
        fields.put("pwd_salt", salt);
        // The vault's creator_id is passed as the user adding the entry.
        return server.vaults().addPassword((String) vault.get("creator_id"), vault, fields, new ArrayList<Object>());
    }

    /** What the password tab's sync does (it syncs by itself only online). */
    private static void sync() throws Exception {
        // A one-element array lets the listener set the flag; only onFinish sets it, so onError
        // alone would leave waitFor waiting.
        final boolean[] synced = new boolean[1];
        PasswordSyncManager sync = new PasswordSyncManager(new TelbevoDao(), new LibraryDao(), new TelbevoPasswordBiz());
        sync.setSyncListener(new PasswordSyncManager.SyncListener() {
            public void onStart2() { }
            public void onFinish() { synced[0] = true; }
            public void onError() { }
            public void onProgress(int value) { }
            public void onProgressMax(int value) { }
        });
        sync.startSync();
        waitFor(() -> synced[0]);
    }

    /** The home screen, started offline, on its password tab once it has loaded its list. */
    private PasswordListFragment tab() {
        // With no active network the home screen does not sync by itself, so only the test's own
        // sync() calls change the data.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the clock 300 ms lets the tab load its list before the fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The pager's current fragment is expected to be the password tab.
        return (PasswordListFragment) main.get().contentPager.getCurrentFragment();
    }

    /** The entry's detail, from its row. */
    private PasswordDetailFragment open(PasswordListFragment tab, String name) {
        row((RecyclerView) tab.getView().findViewById(R.id.psd_listview), name)
                .findViewById(R.id.passwordbox_root).performClick();
        // After the row click the pager's current fragment is the entry's detail.
        return (PasswordDetailFragment) main.get().contentPager.getCurrentFragment();
    }

    private static View row(RecyclerView list, String name) {
        return child(list, R.id.passwordbox_name, name);
    }

    /** The library picker the tab's title opens. */
    private Library_Check_Activity libraries(PasswordListFragment tab) {
        tab.getView().findViewById(R.id.activity_title_left).performClick();
        return started(main.get(), Library_Check_Activity.class);
    }

    private void pick(PasswordListFragment tab, int name) {
        Library_Check_Activity picker = libraries(tab);
        libraryRow(picker, picker.getString(name)).findViewById(R.id.library_check_radio).performClick();
    }

    private static View libraryRow(Library_Check_Activity picker, String name) {
        return child((ViewGroup) picker.findViewById(R.id.library_check_recycleview), R.id.library_check_name, name);
    }

    /** The child of the list whose label (by id) reads name. */
    private static View child(ViewGroup list, int label, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(label);
            // Children without the label view are skipped; only a label whose text equals name
            // counts.
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("nothing named " + name);
    }

    /** The screen the activity started last, as Android starts it. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the recorded intent off the queue, so each call to started
        // reads the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Types into the field, or into the edit text of a password item. */
    private static void type(View field, String text) {
        // Accepts either a plain EditText or an item layout holding passworditem_edittext.
        EditText input = field instanceof EditText ? (EditText) field : (EditText) field.findViewById(R.id.passworditem_edittext);
        input.requestFocus();
        input.setText(text);
    }

    /** On the member screen, the number typed and added, then done. */
    private static void addMember(final MemberAddActivity members, String number) throws Exception {
        addByHand(members, number, 1);
        // Finishing right after one add means the screen submits just that member.
        members.findViewById(R.id.add_member_finish).performClick();
    }

    /** On the member screen, the number typed in its own field and added, as the selected'th. */
    static void addByHand(MemberAddActivity members, String number, int selected) throws Exception {
        ((EditText) members.findViewById(R.id.add_member_tel)).setText(number);
        members.findViewById(R.id.add_member_but).performClick();
        final TextView done = (TextView) members.findViewById(R.id.add_member_finish);
        // Waits until the finish label ends with the count, for example "(2)" after the second
        // number is added.
        waitFor(() -> done.getText().toString().endsWith("(" + selected + ")"));
    }

    // endregion
}
