package com.telbevo.app.android.weight;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telbevo.app.android.base.BaseFragment;

/**
 * Holds MainActivity's tab fragments and shows one at a time; a detail fragment (a password's
 * details) can be opened over the current tab and closed again with goBack or resetScroll.
 */
public class ScrollViewPager extends FrameLayout {

    private FragmentManager manager;
    private BaseFragment mainFragment;
    private BaseFragment detailFragment;
    /**
     * -1 means no detail is open.
     */
    private int position = -1;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    /** Shows a tab's fragment in place of the current one, closing any open detail. */
    public void showFragment(BaseFragment fragment) {
        if (fragment == null || manager == null)
            return;
        // Any open detail is closed first, even when the same tab is chosen again.
        resetScroll();
        // The same tab stays as it is, with no transaction.
        if (fragment == mainFragment)
            return;
        fragment.setScrollViewPager(this);
        FragmentTransaction transaction = manager.beginTransaction();
        if (mainFragment != null) {
            transaction.hide(mainFragment);
            // The visible hint follows the hidden state, so fragments can tell if they are on
            // screen.
            mainFragment.setUserVisibleHint(false);
        }
        // A fragment is added once and then only hidden and shown, so its views and state survive
        // tab switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // Adds into this view's own id, so the view needs an id.
            transaction.add(getId(), fragment);
        }
        // commitNow makes isAdded and hidden state current on return. AllowingStateLoss lets it
        // run after state was saved, at the cost of the change not being restored.
        transaction.commitNowAllowingStateLoss();
        mainFragment = fragment;
        fragment.setUserVisibleHint(true);
    }

    /** Opens a detail fragment over the current tab. */
    public void setDetailFragment(BaseFragment fragment) {
        if (fragment == null || manager == null)
            return;
        fragment.setScrollViewPager(this);
        FragmentTransaction transaction = manager.beginTransaction();
        // The tab is only hidden. Its visible hint is left as it is.
        if (mainFragment != null)
            transaction.hide(mainFragment);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(getId(), fragment);
        }
        transaction.commitNowAllowingStateLoss();
        detailFragment = fragment;
        fragment.setUserVisibleHint(true);
    }

    /** The list position of the item whose detail is shown. */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /** Closes the detail fragment, if one is open, and shows the tab again. */
    public void resetScroll() {
        goBack();
    }

    /** Returns true when a detail fragment was open and has been closed. */
    public boolean goBack() {
        if (detailFragment == null || manager == null)
            return false;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(detailFragment);
        if (mainFragment != null)
            transaction.show(mainFragment);
        transaction.commitNowAllowingStateLoss();
        detailFragment.setUserVisibleHint(false);
        detailFragment = null;
        // position goes back to -1, the no-detail value.
        position = -1;
        return true;
    }

    /** The fragment on screen: the open detail, else the current tab. */
    public BaseFragment getCurrentFragment() {
        return detailFragment != null ? detailFragment : mainFragment;
    }

    /** Drops the fragment references when the activity goes away. */
    public void release() {
        // Only the references are dropped. Fragments stay added, and every method does nothing
        // until setManager is called again.
        mainFragment = null;
        detailFragment = null;
        manager = null;
    }
}
