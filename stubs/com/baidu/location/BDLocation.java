// Stand-in for the Baidu location SDK: one location fix, built from Android's own Location.
package com.baidu.location;

import android.location.Location;

/**
 * A fix as the listeners receive it. Only latitude and longitude come from the device; country
 * code, city code and address are not looked up here, so they stay null.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
