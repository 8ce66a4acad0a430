/*
 * Checks that the lock screen opens only for the pattern held in the local row of the current
 * username, with no server involved. A wrong drawing shows the error tip and keeps the screen
 * open, while the stored pattern finishes the screen and sets preference flag1.
 */
package com.telbevo.app.android.activity.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    private static final String USER = "+8613800000000";

    /** Draws cells 0..8 of the 3x3 lock view with a finger. */
    private static void draw(View lock, int... cells) {
        // Uses the same cell-to-coordinate mapping as RegistGestrueActivityTest.draw: for a
        // 300-pixel view the unit is 50, so cell 7 (column 1, row 2) is touched at x 150, y 250.
        int third = lock.getWidth() / 6;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (2 * (cells[i] % 3) + 1) * third, (2 * (cells[i] / 3) + 1) * third, 0));
        }
        int last = cells[cells.length - 1];
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
                (2 * (last % 3) + 1) * third, (2 * (last / 3) + 1) * third, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheStoredPatternUnlocks() throws Exception {
        AppPreferences.getInstance().setSeed1(
                TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
        AppPreferences.getInstance().setData5(USER);
        // The second argument, 01258, is the pattern that the right drawing below repeats.
        new TelbevoDao().insertRecord(USER, "01258", "k", "[]");

        UnlockActivity wrong = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        draw(wrong.findViewById(R.id.gv), 0, 3, 6, 7, 8);
        assertEquals(wrong.getString(R.string.gesture_error),
                ((TextView) wrong.findViewById(R.id.unlock_text_tip)).getText().toString());
        assertFalse(wrong.isFinishing());

        // A second activity is built for the right drawing instead of drawing again on the first
        // view, so the one-second wait between drawings that the other tests need is not needed
        // here.
        UnlockActivity right = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        draw(right.findViewById(R.id.gv), 0, 1, 2, 5, 8);
        // No waiting is needed here, because draw idles the main looper before it returns.
        assertTrue(right.isFinishing());
        assertTrue(AppPreferences.getInstance().isFlag1());
    }
}
