package com.telbevo.app.android.activity.pwdbox;

import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member screen of a shared vault, against the stand-in server, with the phone's address book
 * as a test-side contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberAddActivityTest {

    /** The address book's phone rows: display name, number, last update time. */
    private static final List<Object[]> PHONEBOOK = new ArrayList<Object[]>();

    private StandInServer server;
    private Map<String, Object> vault;
    private final List<ActivityController<MemberAddActivity>> opened = new ArrayList<ActivityController<MemberAddActivity>>();

    @Before
    public void setUp() throws Exception {
        PasswordTabJobsTest.freshState();
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        Vaults.User me = PasswordTabJobsTest.signIn(server);
        vault = server.vaults().addVault(me.userId, "Family", "1", "2", "0");
        // The user lets the app read the address book.
        PHONEBOOK.clear();
        Robolectric.buildContentProvider(Phonebook.class).create("com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<MemberAddActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
        PasswordTabJobsTest.freshState();
    }

    @Test
    public void aContactWhoSignedUpIsStillOfferedWhenTheScreenOpensAgain() throws Exception {
        // The contact has no account yet: offered for an invite.
        PHONEBOOK.add(new Object[]{"Ann", "138 0000 0001", 1000L});
        MemberAddActivity screen = open();
        assertEquals(screen.getString(R.string.member_invitation), button(screen, "+86 13800000001").getText().toString());

        // Ann signs up, and her entry is edited in the address book.
        server.accounts().addUser("+8613800000001");
        PHONEBOOK.set(0, new Object[]{"Ann", "138 0000 0001", 2000L});
        screen = open();
        assertEquals(screen.getString(R.string.add), button(screen, "+86 13800000001").getText().toString());

        // Nothing in the address book changed since: the stored contact is still offered to add.
        screen = open();
        assertEquals(screen.getString(R.string.add), button(screen, "+86 13800000001").getText().toString());
    }

    @Test
    public void removingTheTopNumberLeavesTheNextRowOnItsOwnContact() throws Exception {
        server.accounts().addUser("+8613800000001");
        server.accounts().addUser("+8613800000002");
        server.accounts().addUser("+8613800000003");
        final MemberAddActivity screen = open();
        PasswordTabJobsTest.addByHand(screen, "13800000001", 1);
        PasswordTabJobsTest.addByHand(screen, "13800000002", 2);
        PasswordTabJobsTest.addByHand(screen, "13800000003", 3);

        // The last added is on top; remove it, then the row that moved up in its place.
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.memberadd_recycle);
        button(screen, "+86 13800000003").performClick();
        waitFor(() -> list.getChildCount() == 2);
        button(screen, "+86 13800000002").performClick();
        waitFor(() -> list.getChildCount() == 1);

        button(screen, "+86 13800000001");
        assertEquals(screen.getString(R.string.add_password_commit) + "(1)",
                ((TextView) screen.findViewById(R.id.add_member_finish)).getText().toString());
    }

    // region helpers

    /** The member screen as the vault's edit screen opens it, once it has read the address book. */
    private MemberAddActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberAddActivity.class)
                .putExtra("lib_id", (String) vault.get("vault_id")).putExtra("lib_name", "Family");
        ActivityController<MemberAddActivity> screen = Robolectric.buildActivity(MemberAddActivity.class, intent).setup();
        opened.add(screen);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen.get();
    }

    /** The button of the contact's row, the list laid out. */
    private static Button button(MemberAddActivity screen, String tel) throws Exception {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.memberadd_recycle);
        waitFor(() -> !list.isLayoutRequested());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (tel.equals(((TextView) row.findViewById(R.id.member_tel)).getText().toString())) {
                return (Button) row.findViewById(R.id.member_op_but);
            }
        }
        throw new AssertionError("no row for " + tel);
    }

    /** The address book's phone rows changed after the given time (the screen's selection). */
    public static class Phonebook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_LAST_UPDATED_TIMESTAMP});
            for (Object[] row : PHONEBOOK) {
                if ((Long) row[2] > Long.parseLong(selectionArgs[0])) {
                    rows.addRow(row);
                }
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // endregion
}
