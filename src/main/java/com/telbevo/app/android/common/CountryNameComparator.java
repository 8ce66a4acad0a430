/*
 * Orders CountryBean objects by countryName using Chinese-locale collation rules.
 */
package com.telbevo.app.android.common;

import com.telbevo.app.android.bean.CountryBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CountryNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Collator myCollator = Collator.getInstance(Locale.CHINA);
        // Reduces the collator result to -1, 0 or 1. Arguments that are not CountryBean objects
        // throw ClassCastException.
        return myCollator.compare(((CountryBean) o1).countryName, ((CountryBean) o2).countryName) < 0 ? -1 : myCollator.compare(((CountryBean) o1).countryName, ((CountryBean) o2).countryName) > 0 ? 1 : 0;
    }

}
