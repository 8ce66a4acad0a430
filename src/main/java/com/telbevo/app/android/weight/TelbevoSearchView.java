/*
 * A white search bar that starts as a tappable entry view, with the input row slid off to the
 * right by a third of the screen width. Tapping the entry, when searching is allowed, hides it,
 * tells the listener, slides the row in, then focuses the input and opens the keyboard;
 * cancelSearch reverses these steps. Every edit of the input is forwarded to the listener as the
 * full query. The child views are looked up in onFinishInflate, so clicks and animations depend on
 * that method having run.
 */
package com.telbevo.app.android.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.DimenUtils;

public class TelbevoSearchView extends FrameLayout implements TextWatcher, View.OnClickListener {

    /**
     * A third of the screen width, for example 360 px on a 1080 px screen; the hidden row is
     * shifted right by this amount.
     */
    private int searchOffset;

    private boolean showCancel = true;
    private boolean searching = false;
    /**
     * When false, taps on the entry view are ignored and isSearching stays false.
     */
    private boolean canSearch = true;

    private FrameLayout searchStartLayout;
    private LinearLayout searchLayout;
    private TextInputEditText searchInput;
    private TextView cancelButton;
    private SearchChangeListener searchChangeListener;

    public interface SearchChangeListener{
        void onSearchStart();
        void onSearchCancel();
        void onQueryChanged(String query);
    }

    public boolean isSearching() {
        return searching;
    }

    public void setCanSearch(boolean canSearch) {
        this.canSearch = canSearch;
    }

    public void setSearchChange(SearchChangeListener sc){
        searchChangeListener = sc;
    }

    public TelbevoSearchView(Context context) {
        super(context);
        initView(context, null);
        // A view built in code is not inflated from XML, so onFinishInflate is called here to look
        // up and wire the children that initView inflated.
        onFinishInflate();
    }

    public TelbevoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TelbevoSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        this.setBackgroundColor(Color.WHITE);
        searchOffset = DimenUtils.getScreenWidth(getContext())/3;
        // With null attrs the array holds no values, so the loop below runs zero times and the
        // defaults stay.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TelbevoSearchView);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            readAttributes(typedArray, attr);
        }
        // Inflated with this view as parent and attached, so the layout's views become children of
        // this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.seckensearchviewlayout, this, true);
    }

    /**
     * Reads one styleable index; only index 0, the cancel-button flag, is used, and it defaults to
     * true.
     */
    private void readAttributes(TypedArray typedArray, int attr) {
        switch (attr) {
            // index of the cancel-button visibility attribute
            case 0:
                showCancel = typedArray.getBoolean(0, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchStartLayout = ((FrameLayout) findViewById(R.id.searchview_starsearch));
        searchLayout = ((LinearLayout) findViewById(R.id.searchview_searchlayout));
        // The row starts off to the right, and onClick animates it back to zero.
        searchLayout.setTranslationX(searchOffset);
        searchInput = ((TextInputEditText) findViewById(R.id.searchview_searchin));
        cancelButton = ((TextView)findViewById(R.id.searchview_cancelsearch));
        cancelButton.setVisibility(showCancel?VISIBLE:GONE);
        searchStartLayout.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        // Without the cancel flag, the button stays hidden and gets no listener, so a search ends
        // only through an outside call to cancelSearch.
        if (showCancel){
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.searchview_starsearch:
                if (canSearch) {
                    searching = true;
                    searchStartLayout.setVisibility(GONE);
                    searchLayout.setVisibility(VISIBLE);
                    if (searchChangeListener!=null){
                        searchChangeListener.onSearchStart();
                    }
                    // The row slides in over 100 ms; focus, the keyboard and the cancel button
                    // wait for the animation end so the keyboard opens over the final position.
                    searchLayout.animate().translationX(0)
                            .setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            searchInput.requestFocus();
                            showKeyboard(searchInput);
                            if (showCancel) {
                                cancelButton.setVisibility(VISIBLE);
                            }
                        }
                    }).start();
                }
                break;
            case R.id.searchview_cancelsearch:
                cancelSearch();
                break;
        }
    }

    public void cancelSearch() {
        searching = false;
        // Clearing the text fires onTextChanged, so the listener gets onQueryChanged with an empty
        // string before onSearchCancel.
        searchInput.setText("");
        searchInput.clearFocus();
        hideKeyboard(searchInput);
        searchStartLayout.setVisibility(VISIBLE);
        if (searchChangeListener!=null){
            searchChangeListener.onSearchCancel();
        }
        // The entry view reappears at once while the row slides out; the row and the cancel button
        // are hidden only when that animation ends.
        searchLayout.animate().setDuration(100).translationX(searchOffset)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        searchLayout.setVisibility(GONE);
                        cancelButton.setVisibility(GONE);
                    }
                }).start();
    }

    private void showKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow flips the keyboard state rather than forcing it open.
        inputMethodManager.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (searchChangeListener!=null){
            // Sends the whole current text, not just the range that changed.
            searchChangeListener.onQueryChanged(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
