/*
 * Checks the verification center's two pages, the pending list (UndealtFragment) and the handled
 * log (HandledLogFragment), against a StandInServer. Setup starts the server, logs USER in through
 * preferences and fetches the server's public key. The tests then create login requests on the
 * server and agree to them with a direct request. They open MainActivity on its verification
 * center and poll the center's child fragments until a list shows rows or the empty view shows.
 * Teardown stops the server and resets the static state the app keeps between tests: the server
 * property, the cached urls and UnlockActivity.isLockShowing.
 */
package com.telbevo.app.android.activity.verification_center;

import static com.telbevo.app.android.StandInCalls.send;
import static com.telbevo.app.android.StandInCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import org.junit.After;
import org.junit.Before;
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
import java.util.function.Predicate;

/**
 * The verification center's pages against the stand-in server: pending requests and the handled
 * log.
 */
@RunWith(RobolectricTestRunner.class)
public class HandledLogFragmentTest {

    private static final String USER = "+8613800000000";

    private StandInServer server;

    @Before
    public void loggedIn() throws Exception {
        server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        server.accounts().addUser(USER);
        preferences.setData4(server.accounts().login(USER).token);
        preferences.setData5(USER);
        // The public key comes from the getpubkey address with no parameters, and setData1 keeps
        // it for the requests the pages make.
        preferences.setData1(send(BaseApplication.getUrls().getGetpubkey(), null).getString("pubkey"));
        preferences.setSecretFlag(true);
    }

    @After
    public void stop() {
        // isLockShowing is static, so it is reset here; otherwise it would carry into the next
        // test's MainActivity.
        UnlockActivity.isLockShowing = false;
        server.stop();
        System.clearProperty("telbevo.server");
        BaseApplication.urls = null;
    }

    /** The home screen, started offline (no push fetch of its own), on its verification center. */
    private static Fragment verificationCenter() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking main_center makes the verification center the pager's current fragment; the
        // pages the tests look for are that fragment's children.
        main.findViewById(R.id.main_center).performClick();
        return main.contentPager.getCurrentFragment();
    }

    /** Waits for the page of that class to show a row in the list of that id, and gives the page. */
    private static Fragment pageWithRows(Fragment center, Class<?> type, final int listId) throws Exception {
        return page(center, type, view -> ((RecyclerView) view.findViewById(listId)).getChildCount() > 0);
    }

    /** Waits for the page of that class to show its empty view, and gives the page. */
    private static Fragment emptyPage(Fragment center, Class<?> type) throws Exception {
        return page(center, type, view -> view.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
    }

    /** Waits for a page of that class whose view meets the condition, and gives the page. */
    private static Fragment page(final Fragment center, final Class<?> type, final Predicate<View> condition) throws Exception {
        final Fragment[] found = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Fragment> pages = center.getChildFragmentManager().getFragments();
                // getFragments may give null before any child is added, so null is treated as an
                // empty list and the poll simply tries again.
                for (Fragment page : pages != null ? pages : new ArrayList<Fragment>()) {
                    if (type.isInstance(page) && page.getView() != null && condition.test(page.getView())) {
                        // Every child is checked; if several match, the last one in the manager's
                        // list is kept.
                        found[0] = page;
                    }
                }
                // found is never cleared, so once a match is seen, every later call also returns
                // true.
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The user agrees on the phone to the site's login request. */
    private void agree(String appId) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", USER);
        map.put("sceret", AppConstants.secretKey);
        map.put("appid", appId);
        // A flag of "0" means the server accepted the agreement; any other reply fails the test at
        // once.
        assertEquals("0", send(BaseApplication.getUrls().getAuthonekey(), map).getString("flag"));
    }

    /** Waits for the page's list of that id to hold one row, shown in place of the empty view. */
    private static void assertShowsOneRow(Fragment page, int listId) throws Exception {
        final RecyclerView list = (RecyclerView) page.getView().findViewById(listId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null because the page may not have set one when the
                // poll starts; exactly one item is required.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        // Beyond the adapter's count, the list must be visible and the empty view gone, so the two
        // views have swapped.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void anAgreedLoginShowsInTheHandledLogs() throws Exception {
        // A site asks to log the user in, and the user agrees on the phone.
        server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
        agree("mail-1");

        // pageWithRows waits until the RecyclerView has at least one child view, so getChildAt(0)
        // is the first row on screen.
        Fragment page = pageWithRows(verificationCenter(), HandledLogFragment.class, R.id.recyclerview);
        View row = ((RecyclerView) page.getView().findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.log_appname)).getText().toString());
        assertEquals("10.0.0.5", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void aRefreshShowsARequestMadeAfterTheFirstLoadAndStops() throws Exception {
        server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
        final UndealtFragment page = (UndealtFragment) pageWithRows(verificationCenter(), UndealtFragment.class, R.id.nodeal_recyclerview);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.nodeal_recyclerview);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_nodeal);

        // This second request is made after the page's first load, so only the refresh can bring
        // it in; a count of 2 means both requests are shown.
        server.auth().request(USER, "forum-1", "Forum", "10.0.0.6", "1");
        // The refreshing indicator is turned on by hand, as a swipe would, so the later check
        // proves that the refresh turns it off again.
        refresh.setRefreshing(true);
        page.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aRefreshAfterAnEmptyFirstLoadShowsTheNewLog() throws Exception {
        // emptyPage waits for no_data_layout, so the first load is known to have come back empty
        // before the log entry is created.
        HandledLogFragment page = (HandledLogFragment) emptyPage(verificationCenter(), HandledLogFragment.class);
        server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
        agree("mail-1");

        page.onRefresh();
        assertShowsOneRow(page, R.id.recyclerview);
    }

    @Test
    public void aRequestAfterAnEmptyPendingListReplacesTheEmptyView() throws Exception {
        UndealtFragment page = (UndealtFragment) emptyPage(verificationCenter(), UndealtFragment.class);
        server.auth().request(USER, "mail-1", "Mail", "10.0.0.5", "1");
        // onResume is called directly so that the pending page loads again, as it would when the
        // user comes back to it.
        page.onResume();
        assertShowsOneRow(page, R.id.nodeal_recyclerview);
    }
}
