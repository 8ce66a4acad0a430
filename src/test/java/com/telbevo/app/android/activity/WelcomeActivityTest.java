/*
 * Robolectric tests of where WelcomeActivity sends the user on start: to the guide on a first run,
 * and straight to LoginActivity once seed2 holds "7", the value the guide's start button writes.
 */
package com.telbevo.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static Intent routeFromWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advancing the main looper by two seconds lets any routing the welcome screen has posted
        // for that span run before the started intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideWhoseStartButtonOpensLogin() {
        Intent guideIntent = routeFromWelcome();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The pager is moved to item 3 before the start button is clicked.
        guide.findViewById(R.id.startBtn).performClick();

        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("7", AppPreferences.getInstance().getSeed2());
    }

    @Test
    public void returningUserWithoutAnAccountGoesStraightToLogin() {
        // A first routing runs before seed2 is set, so the second start counts as a return rather
        // than a first run.
        routeFromWelcome();
        AppPreferences.getInstance().setSeed2("7");
        Intent next = routeFromWelcome();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
