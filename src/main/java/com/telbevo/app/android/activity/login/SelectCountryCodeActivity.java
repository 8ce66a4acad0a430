/*
 * Shows a searchable, letter-indexed list of countries with their dialing codes and returns the
 * chosen one to the caller. initViews takes the list cached by the application or, when that is
 * missing or empty, starts loadCountries, which parses resource strings on a background thread and
 * publishes the sorted list on the UI thread. countryList holds the full list and
 * filteredCountryList the current search matches. isFiltering decides which of the two the adapter
 * shows and which one onItemClick indexes. A pick is returned with result code 100 and the extras
 * code and country_name.
 */
package com.telbevo.app.android.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.CountryAdapter;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.common.CountryNameComparator;
import com.telbevo.app.android.utils.DimenUtils;
import com.telbevo.app.android.utils.PinyinUtils;
import com.telbevo.app.android.weight.PinnedHeaderListView;
import com.telbevo.app.android.weight.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCountryCodeActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    private EditText searchEditText;
    private PinnedHeaderListView countryListView;
    private CountryAdapter countryAdapter;
    private List<CountryBean> countryList;
    /**
     * Reused for every search: it is cleared and refilled on each text change.
     */
    private List<CountryBean> filteredCountryList;
    /**
     * True while the search box holds text. It stops a late load from replacing the search results
     * and chooses the list onItemClick reads.
     */
    private boolean isFiltering;
    private SideBar sideBar;
    private TextView positionTextView;
    /**
     * Holds the floating position label that initSideBar adds and onDestroy removes.
     */
    private WindowManager windowManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_country_code;
    }

    @Override
    protected void initData() {
        skipLock = true;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.activity_title_left).setOnClickListener(this);
        setLeftTitle(R.mipmap.back, R.string.back);
        setCenterTitle(R.string.title_country_code);
        setLeftTitleRes(0, 0);
        searchEditText = (EditText) findViewById(R.id.autocomplete);
        countryListView = (PinnedHeaderListView) findViewById(R.id.listview);
        View HeaderView = getLayoutInflater().inflate(R.layout.country_header, countryListView, false);
        countryListView.setPinnedHeader(HeaderView);
        filteredCountryList = new ArrayList<CountryBean>();
        // Uses the list cached in the application. When it is missing or empty, loadCountries swaps
        // in an empty list and hands the adapter the filled list once a background thread has
        // built it.
        countryList = ((BaseApplication) getApplicationContext()).getCountries();
        if(countryList == null || countryList.isEmpty()) {
            loadCountries();
        }
        // Until a background load finishes, the adapter shows the empty placeholder list.
        countryAdapter = new CountryAdapter(this);
        countryAdapter.setCountries(countryList);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnScrollListener(countryAdapter);
        initSideBar();
        findViewById(R.id.img_delete).setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        countryListView.setOnItemClickListener(this);
    }

    public void initSideBar() {
        sideBar = (SideBar) findViewById(R.id.sideBar);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The label floats over the app window. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let
        // touches and key input pass through to the activity beneath it.
        positionTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        positionTextView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionTextView, layoutParams);
        sideBar.setListView(countryListView);
        sideBar.setTextView(positionTextView);
        Point metrics = DimenUtils.getScreenSize(this);
        // Side bar row height is screen height minus 108 dp, divided by 31 with integer division.
        // For a 1920 px screen at 3x density, 108 dp is 324 px, so (1920 − 324) / 31 = 51 px.
        sideBar.setItemHeight((metrics.y - DimenUtils.dp2px(this, 108.0F))/31);
    }

    /**
     * Builds the list off the main thread and publishes it whole on the main thread. Any failure
     * is only printed, which leaves the list empty.
     */
    public void loadCountries() {
        countryList = new ArrayList<CountryBean>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<CountryBean> loaded = new ArrayList<CountryBean>();
                    // Country_codes and Country_jack are read as parallel arrays: drawable i of
                    // the typed array belongs to string i.
                    TypedArray ar = getResources().obtainTypedArray(R.array.Country_jack);
                    String[] CountryArray = getResources().getStringArray(R.array.Country_codes);
                    for (int i = 0; i < CountryArray.length; i++) {
                        // Each entry is split at '+'. The part before it becomes the name and the
                        // part after it, with '+' put back, becomes the code, so "Foo+12" gives
                        // "Foo" and "+12". The tag is the first letter of the name's pinyin.
                        String[] strs = CountryArray[i].split("\\+");
                        CountryBean country = new CountryBean();
                        country.countryName = strs[0];
                        country.countryCode = "+" + strs[1];
                        country.tag = PinyinUtils.toPinyin(strs[0]).substring(0, 1);
                        country.jack = ar.getDrawable(i);
                        loaded.add(country);
                    }
                    // Sorting is skipped for fewer than two entries, where the order cannot
                    // change.
                    if (loaded.size() >= 2) {
                        Comparator<CountryBean> comparator = new CountryNameComparator();
                        Collections.sort(loaded, comparator);
                        loaded.iterator();
                    }
                    // The list is swapped only on the UI thread. While a search is active the
                    // adapter keeps showing the matches, and the new list appears once the search
                    // is cleared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countryList = loaded;
                            if (!isFiltering) {
                                countryAdapter.setCountries(loaded);
                                countryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                // Setting empty text also fires onTextChanged, which clears isFiltering; the lines
                // below then show the full list again.
                searchEditText.setText("");
                findViewById(R.id.img_delete).setVisibility(View.INVISIBLE);
                countryAdapter.setCountries(countryList);
                countryAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the side-bar label added in initSideBar.
        windowManager.removeView(positionTextView);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each change rebuilds the matches from the full list with a case-insensitive substring
        // test on the name, so typing "an" or "AN" both match a name containing "An".
        if (!TextUtils.isEmpty(charSequence.toString())) {
            findViewById(R.id.img_delete).setVisibility(View.VISIBLE);
            filteredCountryList.clear();
            isFiltering = true;
            for (CountryBean s : countryList) {
                if (s.countryName.toLowerCase().contains(charSequence.toString().toLowerCase()))
                    filteredCountryList.add(s);
            }
            countryAdapter.setCountries(filteredCountryList);
            countryAdapter.notifyDataSetChanged();
        } else {
            // Empty text ends filtering and restores the full list.
            isFiltering = false;
            findViewById(R.id.img_delete).setVisibility(View.INVISIBLE);
            countryAdapter.setCountries(countryList);
            countryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        String code = "";
        String country_name = "";
        // Reads from whichever list the adapter is showing. A filtered pick is bounds-checked, and
        // one out of range returns an empty code and name. An unfiltered pick indexes countryList
        // directly.
        if (isFiltering) {
            if(filteredCountryList != null && position < filteredCountryList.size()) {
                code = filteredCountryList.get(position).countryCode;
                country_name = filteredCountryList.get(position).countryName;
            }
        } else {
            code = countryList.get(position).countryCode;
            country_name = countryList.get(position).countryName;
        }
        hideKeyboard(this);
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("country_name", country_name);
        // The caller receives result code 100 with the extras code and country_name.
        setResult(100, intent);
        finish();
    }
}
