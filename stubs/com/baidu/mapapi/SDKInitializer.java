// Stand-in for the Baidu Map SDK (com.baidu.mapapi): its one-time initialisation. The app shows no map, so
// there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Initialises the map SDK before any map component is used.
 */
public final class SDKInitializer {

    /**
     * Empty here, while the SDK's call loads the map SDK's native libraries.
     */
    public static void initialize(Context context) {
    }
}
