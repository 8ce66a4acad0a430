/*
 * The run starts the backend server, points the app at it through the telbevo.server property and
 * clears BaseApplication.urls. It then builds the launcher activity and repeats a fixed loop for
 * up to five screens: let the main looper run, move any ViewPager to its last page, save a
 * screenshot, click startBtn, and build whichever activity that click started, using the same
 * intent. The loop ends early when nothing was started or the intent names no class, and the
 * server stops even if a step throws.
 */
package com.telbevo.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app the way a person would here (not part of the test suite):
 * {@code mvn -q test -Dtest=RunApp}. It starts the stand-in backend, launches the launcher
 * activity, follows each screen it opens (on the guide, to the last page and its start button)
 * and saves a picture of every screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("telbevo.server", server.getUrl());
        BaseApplication.urls = null;
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher()).asSubclass(Activity.class)).setup().get();
            // Stops when activity is null, which happens as soon as a screen starts no explicit
            // activity.
            for (int step = 1; activity != null && step <= 5; step++) {
                // Two seconds of looper time let delayed posts, such as timed screen changes, run
                // before the screen is inspected.
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                ViewPager pager = activity.findViewById(R.id.viewpager);
                if (pager != null) {
                    // Only the last page carries the button that leads on.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                }
                View start = activity.findViewById(R.id.startBtn);
                // The screenshot is taken before the click, so it shows the screen as a user finds
                // it; files are numbered by step, then named after the activity class.
                save(activity, new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
                if (start != null) {
                    start.performClick();
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                // An intent with no component cannot be built as an activity here, so it is only
                // printed.
                if (next != null && next.getComponent() == null) {
                    System.out.println("then the system is asked for: " + next);
                }
                // The intent is passed on so the next activity sees its extras.
                activity = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                        next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static String launcher() {
        // Takes the first activity that the app's manifest registers for MAIN with the LAUNCHER
        // category.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The configuration's qualifiers fix the screen at 360x640 dp at xhdpi (2x), which sets
        // the size of the decor view drawn here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
