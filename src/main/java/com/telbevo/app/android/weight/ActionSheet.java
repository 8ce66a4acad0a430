/*
 * Builds a bottom action sheet dialog in code: a dimmed full-screen overlay with a vertical panel
 * of buttons anchored to the bottom, styled from the theme's actionSheetStyle attributes. The
 * constructor loads the style and builds the overlay and panel. The with* builder calls then set
 * the cancel title, the cancelable flag, the listener and the buttons, and withButtons creates the
 * button views at once. present() shows the dialog and dismissAnimated() hides it, and a shared
 * dismissed flag keeps each from running twice in a row. Taps reach onClick and are routed by view
 * id: 10 for the overlay, 100 for the cancel button and 101 upward for the other buttons.
 */
package com.telbevo.app.android.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telbevo.app.android.R;

import java.util.Arrays;
import java.util.List;

public class ActionSheet extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Starts true so the first present() call goes through; present sets it false and
     * dismissAnimated sets it back to true.
     */
    private boolean dismissed = true;
    private boolean cancelled = true;

    private List<String> titles;
    /**
     * Text of the cancel button. It is read when withButtons builds the buttons, so withTitle must
     * be called before withButtons to take effect.
     */
    private String title = "";
    /**
     * When false, taps on the overlay are ignored and only a button closes the sheet.
     */
    private boolean cancelable;

    private ActionSheetStyle style;

    private View contentView;
    private LinearLayout panel;
    private View overlay;

    private ActionSheetListener listener;

    /**
     * whichButton is zero-based, in the order the titles were passed to withButtons; the cancel
     * button and the overlay never report here.
     */
    public interface ActionSheetListener {
        void onItemClick(int whichButton);
    }

    public ActionSheet(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.context = context;

        initView();
        // Bottom gravity and a fully transparent window background leave only the overlay and
        // panel visible.
        getWindow().setGravity(Gravity.BOTTOM);
        Drawable d = new ColorDrawable();
        d.setAlpha(0);
        this.getWindow().setBackgroundDrawable(d);
    }

    /**
     * The context is cast to Activity to find the focused view, so it must be an Activity. Any
     * open soft keyboard is hidden first. The style is then loaded, and addButtons reads it later.
     */
    public void initView() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View v = ((Activity) context).getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        style = loadStyle();
        contentView = createContentView();
        // createContentView must run before this line because it assigns overlay and panel.
        overlay.startAnimation(createFadeInAnimation());
        panel.startAnimation(createSlideInAnimation());
    }

    /**
     * Moves the view from one full height of itself below its final place (y from 1.0 relative to
     * self) up to 0 over 300 ms; x does not change.
     */
    private Animation createSlideInAnimation() {
        int duration = 300;
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        an.setDuration(duration);
        return an;
    }

    private Animation createFadeInAnimation() {
        int duration = 300;
        AlphaAnimation an = new AlphaAnimation(0, 1f);
        an.setDuration(duration);
        return an;
    }

    /**
     * Reverse of the slide-in. fillAfter keeps the panel at its off-screen end position after the
     * animation ends instead of snapping back.
     */
    private Animation createSlideOutAnimation() {
        int duration = 300;
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        an.setDuration(duration);
        an.setFillAfter(true);
        return an;
    }

    private Animation createFadeOutAnimation() {
        int duration = 300;
        AlphaAnimation an = new AlphaAnimation(1f, 0);
        an.setDuration(duration);
        an.setFillAfter(true);
        return an;
    }

    /**
     * The root FrameLayout stacks the panel over the overlay. The panel is added second, so it
     * draws on top and takes taps in its own area, while taps anywhere else reach the overlay.
     */
    private View createContentView() {
        FrameLayout parent = new FrameLayout(context);
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parentParams.gravity = Gravity.BOTTOM;
        parent.setLayoutParams(parentParams);

        // full screen overlay to catch cancel
        // events if desired
        overlay = new View(context);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Black at alpha 136 of 255, about 53 percent opaque.
        overlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
        // Id 10 lets onClick tell an overlay tap apart from button taps.
        overlay.setId(10);
        overlay.setOnClickListener(this);

        panel = new LinearLayout(context);
        FrameLayout.LayoutParams mPanelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mPanelParams.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(mPanelParams);
        panel.setOrientation(LinearLayout.VERTICAL);

        parent.addView(overlay);
        parent.addView(panel);

        return parent;
    }

    /**
     * Appends one button per title and then the cancel button last. Ids start at 101 so onClick
     * can recover a zero-based position by subtracting 101; for example, the third title gets id
     * 103 and reports 2. Each call appends a new set, including another cancel button.
     */
    private void addButtons() {
        int index = 1;

        if (titles != null && titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                Button bt = new Button(context);
                bt.setId(index + 100);
                bt.setOnClickListener(this);
                // The whole list is converted to an array for every button so getButtonBackground
                // can pick a background from the count and the position.
                bt.setBackgroundDrawable(getButtonBackground((String[]) titles.toArray(new String[titles.size()]), i));
                bt.setText(titles.get(i));

                bt.setTextColor(getContext().getResources().getColor(R.color.new_gray5));
                bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);

                // Only buttons after the first get a top margin of otherButtonSpacing, so the
                // first stays flush with the top of the panel.
                if (i > 0) {
                    LinearLayout.LayoutParams params = createButtonLayoutParams();
                    params.topMargin = style.otherButtonSpacing;
                    panel.addView(bt, params);
                } else {
                    panel.addView(bt);
                }

                index++;
            }
        }

        // The cancel button is added whenever this method runs. It shows the title text and takes
        // id 100, which onClick treats as a plain dismiss.
        Button bt = new Button(context);
        bt.getPaint().setFakeBoldText(true);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        bt.setId(100);
        bt.setBackgroundDrawable(style.cancelButtonBackground);
        bt.setText(title);
        bt.setTextColor(getContext().getResources().getColor(R.color.new_delcolor));
        bt.setOnClickListener(this);
        LinearLayout.LayoutParams params = createButtonLayoutParams();
        params.topMargin = style.cancelButtonMarginTop;
        panel.addView(bt, params);

        panel.setBackgroundDrawable(style.background);
    }

    public LinearLayout.LayoutParams createButtonLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * Picks a background from the list size and the position. One title uses the single
     * background. Two titles use top and then bottom. With more titles, the first gets top, the
     * last gets bottom and the rest get middle; for four titles, index 2 gets middle. Any other
     * case, such as an empty array, returns null.
     */
    private Drawable getButtonBackground(String[] titles, int i) {
        if (titles.length == 1) {
            return style.otherButtonSingleBackground;
        } else if (titles.length == 2) {
            switch (i) {
            case 0:
                return style.otherButtonTopBackground;
            case 1:
                return style.otherButtonBottomBackground;
            default:
                break;
            }
        } else if (titles.length > 2) {
            return i == 0 ? style.otherButtonTopBackground : i == titles.length - 1 ? style.otherButtonBottomBackground : style.getOtherButtonMiddleBackground();
        }

        return null;
    }

    /**
     * show() comes first so the window exists before its content view is replaced with the built
     * layout.
     */
    public void present() {
        if (dismissed) {
            show();
            getWindow().setContentView(contentView);
            dismissed = false;
        }
    }

    /**
     * Closes the dialog and starts the exit animations on the panel and the overlay. The flag
     * makes repeat calls do nothing until present() runs again.
     */
    public void dismissAnimated() {
        if (!dismissed) {
            dismiss();
            animateOut();
            dismissed = true;
        }
    }

    private void animateOut() {
        panel.startAnimation(createSlideOutAnimation());
        overlay.startAnimation(createFadeOutAnimation());
    }

    public ActionSheet withTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet withCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * A null or empty array leaves the sheet with no buttons at all, not even the cancel button.
     */
    public ActionSheet withButtons(String... titles) {
        if (titles == null || titles.length == 0)
            return this;

        this.titles = Arrays.asList(titles);

        addButtons();
        return this;
    }

    public ActionSheet withListener(ActionSheetListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts from the defaults in ActionSheetStyle and overrides each value the theme supplies.
     * The numeric indices are positions in R.styleable.ActionSheet, so they must match the order
     * of that attribute array.
     */
    private ActionSheetStyle loadStyle() {
        ActionSheetStyle attrs = new ActionSheetStyle(context);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);

        // indices below refer to positions in R.styleable.ActionSheet
        Drawable background = typedArray.getDrawable(0);
        // A missing drawable attribute returns null, so the default is kept.
        if (background != null) {
            attrs.background = background;
        }

        Drawable cancelButtonBackground = typedArray.getDrawable(1);
        if (cancelButtonBackground != null) {
            attrs.cancelButtonBackground = cancelButtonBackground;
        }

        Drawable otherButtonTopBackground = typedArray.getDrawable(2);
        if (otherButtonTopBackground != null) {
            attrs.otherButtonTopBackground = otherButtonTopBackground;
        }

        Drawable otherButtonMiddleBackground = typedArray.getDrawable(3);
        if (otherButtonMiddleBackground != null) {
            attrs.otherButtonMiddleBackground = otherButtonMiddleBackground;
        }

        Drawable otherButtonBottomBackground = typedArray.getDrawable(4);
        if (otherButtonBottomBackground != null) {
            attrs.otherButtonBottomBackground = otherButtonBottomBackground;
        }

        Drawable otherButtonSingleBackground = typedArray.getDrawable(5);
        if (otherButtonSingleBackground != null) {
            attrs.otherButtonSingleBackground = otherButtonSingleBackground;
        }

        // Colors and dimensions pass the current default as the fallback, so an absent attribute
        // leaves that value unchanged.
        int cancelTextColor = typedArray.getColor(6, attrs.cancelTextColor);
        attrs.cancelTextColor = cancelTextColor;

        int otherTextColor = typedArray.getColor(7, attrs.otherTextColor);
        attrs.otherTextColor = otherTextColor;

        // getDimension returns a float that the cast truncates to whole pixels. The text size
        // below uses getDimensionPixelSize, which does its own conversion to an int.
        int contentPadding = (int) typedArray.getDimension(8, attrs.contentPadding);
        attrs.contentPadding = contentPadding;

        int otherButtonSpacing = (int) typedArray.getDimension(9, attrs.otherButtonSpacing);
        attrs.otherButtonSpacing = otherButtonSpacing;

        int cancelButtonMarginTop = (int) typedArray.getDimension(10, attrs.cancelButtonMarginTop);
        attrs.cancelButtonMarginTop = cancelButtonMarginTop;

        int textSize = typedArray.getDimensionPixelSize(11, (int) attrs.textSize);
        attrs.textSize = textSize;

        // Recycling returns the TypedArray to the framework, so it must not be read after this
        // line.
        typedArray.recycle();

        return attrs;
    }

    /**
     * An overlay tap on a non-cancelable sheet is ignored. Every other tap dismisses the sheet
     * first. Only the option buttons then report to the listener, with the index id minus 101, and
     * set cancelled to false.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == 10 && !cancelable) {
            return;
        }
        dismissAnimated();

        if (v.getId() != 100 && v.getId() != 10) {
            if (listener != null) {
                listener.onItemClick(v.getId() - 100 - 1);
            }
            cancelled = false;
        }
    }

    /**
     * Holds style attributes for ActionSheet.
     */
    private class ActionSheetStyle {
        private Context context;

        /**
         * Defaults used when the theme omits an attribute: a transparent panel, a black cancel
         * button, and one gray drawable shared by the top, middle, bottom and single backgrounds.
         * Sizes are converted from dp, so on a display with density 2.0 the 16 dp text size
         * becomes 32 px.
         */
        public ActionSheetStyle(Context context) {
            this.context = context;

            background = new ColorDrawable(0x00000000);

            cancelButtonBackground = new ColorDrawable(0xff000000);

            otherButtonTopBackground = new ColorDrawable(0xff888888);
            otherButtonMiddleBackground = otherButtonTopBackground;
            otherButtonBottomBackground = otherButtonTopBackground;
            otherButtonSingleBackground = otherButtonTopBackground;

            cancelTextColor = Color.WHITE;
            otherTextColor = Color.BLACK;

            contentPadding = dpToPx(20);
            otherButtonSpacing = dpToPx(2);
            cancelButtonMarginTop = dpToPx(5);

            textSize = dpToPx(16);
        }

        /**
         * applyDimension multiplies dp by the display density, and the cast drops any fraction;
         * for example, 5 dp at density 1.5 gives 7.5, which becomes 7 px.
         */
        private int dpToPx(int dp) {
            Resources r = context.getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
            return px;
        }

        /**
         * When the middle background is a StateListDrawable, it is read again from the theme at
         * index 3 on every call and replaces the stored one. Each middle button therefore gets a
         * drawable obtained separately instead of the previously stored instance.
         */
        public Drawable getOtherButtonMiddleBackground() {
            if (otherButtonMiddleBackground instanceof StateListDrawable) {
                TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
                otherButtonMiddleBackground = typedArray.getDrawable(3);
                typedArray.recycle();
            }
            return otherButtonMiddleBackground;
        }

        Drawable background;
        Drawable cancelButtonBackground;
        Drawable otherButtonTopBackground;
        Drawable otherButtonMiddleBackground;
        Drawable otherButtonBottomBackground;
        Drawable otherButtonSingleBackground;
        int cancelTextColor;
        int otherTextColor;
        int contentPadding;
        int otherButtonSpacing;
        int cancelButtonMarginTop;
        float textSize;
    }
}
