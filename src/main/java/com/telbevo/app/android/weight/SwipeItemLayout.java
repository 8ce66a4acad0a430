package com.telbevo.app.android.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that is swiped left to uncover its buttons. The first child holds the buttons (laid
 * out at the right edge), the last child is the row's content, drawn over them and slid aside. A
 * short swipe springs back, a swipe past half the buttons' width opens the row. Plain taps reach
 * the row's own click listener.
 */
public class SwipeItemLayout extends FrameLayout {

    /**
     * Told when a swipe starts and when the row has settled open or closed. The settle callbacks
     * come after the slide animation, never from inside open() or close().
     */
    public interface SwipeDelegate {
        void onSwiping(SwipeItemLayout swipeItemLayout);

        void onOpened(SwipeItemLayout swipeItemLayout);

        void onClosed(SwipeItemLayout swipeItemLayout);
    }

    /**
     * Length of the open and close slide.
     */
    private static final long SLIDE_MILLIS = 200;

    private SwipeDelegate delegate;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging;
    private boolean opened;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A row fills the width its list offers, also when it was inflated without layout params.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDelegate(SwipeDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        // Slides the content left by the buttons' width. Before layout that width is 0, so this
        // closes instead.
        slideTo(-buttonsWidth());
    }

    public void close() {
        slideTo(0);
    }

    private View content() {
        // The last child is drawn on top by FrameLayout, so it covers the buttons.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int buttonsWidth() {
        // With one child there is nothing to uncover. Width 0 also stops any swipe from starting.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void slideTo(final float offset) {
        final View content = content();
        if (content == null) {
            return;
        }
        // A cancelled slide does not run its end action, so only the newest slide settles.
        content.animate().cancel();
        // No slide is needed when the content already sits there, and the state settles at once.
        if (content.getTranslationX() == offset) {
            settle(offset);
            return;
        }
        content.animate().translationX(offset).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                settle(offset);
            }
        });
    }

    private void settle(float offset) {
        // Any non-zero offset counts as open.
        boolean nowOpen = offset != 0;
        // Callbacks fire only when the open state changes.
        if (nowOpen == opened) {
            return;
        }
        opened = nowOpen;
        if (delegate != null) {
            if (opened) {
                delegate.onOpened(this);
            } else {
                delegate.onClosed(this);
            }
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Needs buttons to uncover, travel past the touch slop, and more sideways than vertical
        // movement. Vertical moves stay with the list.
        return buttonsWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            // Keeps the list from taking the rest of the gesture as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Content exists here, since a swipe starts only with two or more children.
        content().animate().cancel();
        if (delegate != null) {
            delegate.onSwiping(this);
        }
    }

    private void markDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View content = content();
        // A drag continues from where the content sits. For example, an open row starts from -200.
        startOffset = content == null ? 0 : content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                markDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking the gesture here sends the touched child button a cancel, so it does not
                // click.
                if (!dragging && isHorizontalSwipe(ev)) {
                    startDrag();
                    return true;
                }
                break;
        }
        // Keeps intercepting until the drag ends.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                markDown(ev);
                // FrameLayout starts its press and click tracking. Returning true keeps the later
                // events coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalSwipe(ev)) {
                    startDrag();
                    // The drag is no tap: the pending click is dropped.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Clamped between -buttonsWidth and 0. With 200 px buttons, an open row
                    // dragged 50 px right sits at -150.
                    float offset = startOffset + ev.getX() - downX;
                    offset = Math.max(-buttonsWidth(), Math.min(0, offset));
                    content().setTranslationX(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half opens. With 200 px buttons, -101 opens and -100 closes.
                    if (content().getTranslationX() < -buttonsWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
        }
        // Anything that is not a drag goes to FrameLayout, so taps reach the row's click listener.
        return super.onTouchEvent(ev);
    }
}
