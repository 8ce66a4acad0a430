// Stand-in for the Baidu location SDK: the callback that receives each fix.
package com.baidu.location;

/**
 * Called on the main thread with every fix the LocationClient reports.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
