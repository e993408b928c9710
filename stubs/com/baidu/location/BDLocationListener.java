// Stand-in for the Baidu Location SDK (com.baidu.location): receiver of location results.
package com.baidu.location;

/**
 * Registered with {@link LocationClient#registerLocationListener}; called on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
