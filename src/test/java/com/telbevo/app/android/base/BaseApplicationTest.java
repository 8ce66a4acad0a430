package com.telbevo.app.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telbevo.app.android.bean.CountryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startLoadsCountriesSortedByPinyinWithCodesAndFlags() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertNotNull(BaseApplication.getAppContext());

        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && !names.contains("中国"); i++) {
            Thread.sleep(50);
            names.clear();
            for (CountryBean country : new ArrayList<>(app.getCountries())) {
                names.add(country.countryName);
            }
        }
        Thread.sleep(100);
        List<CountryBean> countries = app.getCountries();
        names.clear();
        for (CountryBean country : countries) {
            names.add(country.countryName);
        }
        assertEquals("[澳大利亚, 德国, 法国, 韩国, 美国, 日本, 英国, 中国]", names.toString());
        CountryBean first = countries.get(0);
        assertEquals("+61", first.countryCode);
        assertEquals("A", first.tag);
        assertNotNull(first.jack);
        assertEquals("+86", countries.get(7).countryCode);
        assertEquals("Z", countries.get(7).tag);
    }
}
