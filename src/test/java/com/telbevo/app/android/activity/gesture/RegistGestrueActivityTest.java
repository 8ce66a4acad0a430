package com.telbevo.app.android.activity.gesture;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.server.Accounts;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class RegistGestrueActivityTest {

    private static final String USER = "+8613800000000";

    /** Draws cells 0..8 of the 3x3 lock view with a finger. */
    public static void draw(View lock, int... cells) {
        // Cell c sits in column c % 3 and row c / 3, and odd multiples of a sixth of the width
        // land on the centres of the three columns and rows. For a 600-pixel view the unit is 100,
        // so cell 5 (column 2, row 1) is touched at x 500, y 300. Rows are spaced by the width
        // too, so the view is taken to be square.
        int third = lock.getWidth() / 6;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the stroke with ACTION_DOWN and the rest extend it with
            // ACTION_MOVE, all stamped with the same time.
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (2 * (cells[i] % 3) + 1) * third, (2 * (cells[i] / 3) + 1) * third, 0));
        }
        int last = cells[cells.length - 1];
        // The finger is lifted on the last cell, which ends the stroke.
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
                (2 * (last % 3) + 1) * third, (2 * (last / 3) + 1) * third, 0));
        // Idling the main looper runs whatever the view posted in response, so callers can assert
        // on the screen as soon as draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newUserDrawsAGestureTwiceAndTheServerKeepsIt() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // As SendCodeActivity leaves a first login: session token, username, a local row with no gesture.
            AppPreferences.getInstance().setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            // The server's public key, as LoginActivity fetches it before the login.
            AppPreferences.getInstance().setData1(pubkey());
            Accounts.User user = server.accounts().addUser(USER);
            AppPreferences.getInstance().setData4(server.accounts().login(USER).token);
            AppPreferences.getInstance().setData5(USER);
            new TelbevoDao().insertRecord(USER, "0", "[]", "{}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistGestrueActivity.class)
                    .putExtra("username", USER).putExtra("from", "login");
            RegistGestrueActivity activity = Robolectric.buildActivity(RegistGestrueActivity.class, intent).setup().get();

            View lock = activity.findViewById(R.id.set_lock);
            draw(lock, 0, 1, 2, 5, 8);
            // One drawing only changes the tip to ask for the pattern again; the server and the
            // local row are checked only after the second drawing.
            assertEquals(activity.getString(R.string.gesture_please_again),
                    ((TextView) activity.findViewById(R.id.setlock_text_tip)).getText().toString());
            Thread.sleep(1100); // the view takes input again a second after a drawing
            draw(lock, 0, 1, 2, 5, 8);
            until(activity::isFinishing);

            // Both the server's gesture flag and its stored pattern are set, and 0, 1, 2, 5, 8 is
            // kept as the digits in drawing order.
            assertTrue(user.gesture);
            assertEquals("01258", user.gesturePattern);
            assertEquals("01258", new TelbevoDao().getGesture(USER));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
        }
    }
}
