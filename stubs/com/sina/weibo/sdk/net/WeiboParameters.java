// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the parameters of a Weibo API request.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put; a Bitmap is sent as a file part.
 */
public class WeiboParameters {

    private final String appKey;

    private final Map<String, Object> params = new LinkedHashMap<>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, Bitmap value) {
        params.put(key, value);
    }
}
