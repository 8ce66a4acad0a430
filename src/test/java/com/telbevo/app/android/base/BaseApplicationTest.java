/*
 * Checks the country list that BaseApplication loads at start: English and Chinese names, calling
 * codes, flags and index letters. The list fills in the background, so each test polls
 * getCountries for at most 100 rounds of 50 ms, about five seconds. It then waits another 100 ms
 * before reading the list.
 */
package com.telbevo.app.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telbevo.app.android.bean.CountryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startLoadsCountriesSortedByPinyinWithCodesAndFlags() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertNotNull(BaseApplication.getAppContext());

        List<String> names = new ArrayList<>();
        // The list is copied before it is read because it may still be filling; the loop stops
        // once Armenia, the first name in order, has appeared.
        for (int i = 0; i < 100 && !names.contains("Armenia"); i++) {
            Thread.sleep(50);
            names.clear();
            for (CountryBean country : new ArrayList<>(app.getCountries())) {
                names.add(country.countryName);
            }
        }
        // The extra pause gives the list time to finish, so the nine-name comparison below sees
        // all of it.
        Thread.sleep(100);
        List<CountryBean> countries = app.getCountries();
        names.clear();
        for (CountryBean country : countries) {
            names.add(country.countryName);
        }
        assertEquals("[Armenia, Australia, China, France, Germany, Japan, South Korea, United Kingdom,"
                + " United States]", names.toString());
        // Index 0 is Armenia and index 8, the last of nine, is United States, so these two are
        // checked for code and tag; jack only has to be present.
        CountryBean first = countries.get(0);
        assertEquals("+374", first.countryCode);
        assertEquals("A", first.tag);
        assertNotNull(first.jack);
        assertEquals("+1", countries.get(8).countryCode);
        assertEquals("U", countries.get(8).tag);
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseNamesAreTaggedByTheirPinyin() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // This loop waits for all nine entries rather than for one name, because the Chinese names
        // sort in a different order.
        for (int i = 0; i < 100 && app.getCountries().size() < 9; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        List<String> tags = new ArrayList<>();
        for (CountryBean country : app.getCountries()) {
            tags.add(country.tag + country.countryName);
        }
        // Each tag is the first letter of the name's pinyin and the list follows that order, so
        // two names fall under Y.
        assertEquals("[A澳大利亚, D德国, F法国, H韩国, M美国, R日本, Y亚美尼亚, Y英国, Z中国]", tags.toString());
    }
}
