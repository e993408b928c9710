// Stand-in for the Alipay SDK's statistics/error log (obfuscated name a kept): writes to logcat, sends nothing.
package com.alipay.sdk.app.statistic;

import android.util.Log;

/**
 * Error and statistics records.
 */
public class a {
    public static void a(String category, String type, String msg) {
        Log.w("AlipaySDK", category + " " + type + ": " + msg);
    }
}
