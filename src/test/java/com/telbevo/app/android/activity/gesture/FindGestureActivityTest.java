package com.telbevo.app.android.activity.gesture;

import static com.telbevo.app.android.StandInCalls.pubkey;
import static com.telbevo.app.android.StandInCalls.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class FindGestureActivityTest {

    // The phone's default country here is +1.
    private static final String USER = "+16502530000";

    @Test
    public void aForgottenGestureIsRecoveredBySmsAndReplaced() throws Exception {
        StandInServer server = new StandInServer().start();
        // The server URL goes in as a system property and BaseApplication.urls is nulled here and
        // again in the finally block, so neither value outlives this test.
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        try {
            // Logged in, with the gesture 01258 on the server and on the phone.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setSeed1(TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            preferences.setData1(pubkey());
            Accounts.User user = server.accounts().addUser(USER);
            server.accounts().setGesture(user, "01258");
            preferences.setData4(server.accounts().login(USER).token);
            preferences.setData5(USER);
            // The second argument is the gesture the local row holds; the last assertions read it
            // back through getGesture to see that it was replaced.
            new TelbevoDao().insertRecord(USER, "01258", "k", "[]");

            // On the lock screen the user has forgotten the gesture.
            UnlockActivity lock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
            lock.findViewById(R.id.text_find_gesture).performClick();
            FindGestureActivity find = Robolectric.buildActivity(FindGestureActivity.class,
                    shadowOf(lock).getNextStartedActivity()).setup().get();
            ((EditText) find.findViewById(R.id.find_tel)).setText("6502530000");
            // The number is typed without its +1 country prefix, while the code is fetched below
            // for the full USER.
            find.findViewById(R.id.findtel_verify_but).performClick();
            // The code field opens once the server has sent the code.
            EditText code = (EditText) find.findViewById(R.id.findtel_verify);
            until(code::isFocusable);
            code.setText(server.smsCode(USER));
            find.findViewById(R.id.findtel_sure).performClick();
            until(find::isFinishing);

            // The new gesture, drawn twice.
            Intent next = shadowOf(find).getNextStartedActivity();
            // After a successful code check the next screen must be the new-gesture registration;
            // any other activity fails here before any drawing.
            assertEquals(RegistGestrueActivity.class.getName(), next.getComponent().getClassName());
            RegistGestrueActivity regist = Robolectric.buildActivity(RegistGestrueActivity.class, next).setup().get();
            RegistGestrueActivityTest.draw(regist.findViewById(R.id.set_lock), 2, 4, 6, 7, 8);
            Thread.sleep(1100); // the view takes input again a second after a drawing
            RegistGestrueActivityTest.draw(regist.findViewById(R.id.set_lock), 2, 4, 6, 7, 8);
            until(regist::isFinishing);

            // Drawing 2, 4, 6, 7, 8 replaces 01258 with the cell digits in drawing order, both on
            // the server and locally.
            assertEquals("24678", user.gesturePattern);
            assertEquals("24678", new TelbevoDao().getGesture(USER));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
            System.clearProperty("telbevo.server");
            BaseApplication.urls = null;
            // The lock screen's static showing flag is reset so that a later test in the same JVM
            // does not start with it set.
            UnlockActivity.isLockShowing = false;
        }
    }
}
