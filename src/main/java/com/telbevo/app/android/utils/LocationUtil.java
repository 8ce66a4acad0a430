package com.telbevo.app.android.utils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Sets up the location client the screens start: GPS on, one report per start.
 */
public class LocationUtil {

    public static void initLocationOption(LocationClient locationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // A scan span of 0 asks for a single location per start instead of periodic updates.
        option.setScanSpan(0);
        locationClient.setLocOption(option);
    }
}
