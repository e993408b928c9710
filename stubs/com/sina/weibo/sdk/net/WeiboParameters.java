// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the parameters of a Weibo API request.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order put; {@link AsyncWeiboRunner} sends a Bitmap as a file part.
 */
public class WeiboParameters {

    final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The appKey argument is ignored here, while the SDK's WeiboParameters keeps the app key with
     * the parameters.
     */
    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Bitmap value) {
        values.put(key, value);
    }
}
