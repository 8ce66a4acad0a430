/*
 * The enable methods create each bar view on first use, but only if the window already has the
 * matching translucent flag. Later calls only show or hide that view. setTintColor colours
 * whichever bars exist, so it should follow the enable calls. Bar heights come from the platform's
 * own dimension resources.
 */
package com.telbevo.app.android.common;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the system bars of an activity whose window is translucent: a view of the bar's height
 * is laid over the top (status bar) or bottom (navigation bar) of the decor view.
 */
public class TintManager {

    private final Activity activity;
    private View statusBarView;
    private View navigationBarView;

    public TintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Enabling does nothing when the window lacks the translucent status flag, and the bar is
        // never created twice.
        if (enabled && statusBarView == null
                && hasFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)) {
            statusBarView = addBar("status_bar_height", Gravity.TOP);
        }
        // Disabling hides the bar with GONE rather than removing it, so enabling it again just
        // shows it.
        if (statusBarView != null)
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (enabled && navigationBarView == null
                && hasFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)) {
            navigationBarView = addBar("navigation_bar_height", Gravity.BOTTOM);
        }
        if (navigationBarView != null)
            navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A bar not yet created is skipped, so a colour set before enabling does not reach it.
     */
    public void setTintColor(int color) {
        if (statusBarView != null)
            statusBarView.setBackgroundColor(color);
        if (navigationBarView != null)
            navigationBarView.setBackgroundColor(color);
    }

    private boolean hasFlag(int flag) {
        // Reads the window's current flags, so the translucent flags must be set before a bar is
        // enabled.
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    private View addBar(String heightName, int gravity) {
        Resources res = activity.getResources();
        // Looks the dimension up by name in the android package; if it is missing, id is 0 and the
        // bar gets height 0.
        int id = res.getIdentifier(heightName, "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        View bar = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The decor view is a FrameLayout on the platform, so this gravity pins the bar to the top
        // or bottom edge.
        params.gravity = gravity;
        bar.setLayoutParams(params);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar);
        return bar;
    }
}
