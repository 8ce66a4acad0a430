// Stand-in for the Baidu location SDK: the settings a LocationClient runs with.
package com.baidu.location;

/**
 * Two settings: whether GPS fixes count (they do unless turned off), and the interval between
 * reports in milliseconds (below 1000, the client reports once per start).
 */
public class LocationClientOption {

    /**
     * The real option class has many more setters, such as setCoorType; only these two exist here.
     */
    boolean openGps = true;
    int scanSpan = 0;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
