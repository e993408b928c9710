// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the parameters of a Weibo API request.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

/**
 * Request parameters; a Bitmap would be sent as a file part. The stand-in runner sends nothing, so
 * they are not kept.
 */
public class WeiboParameters {

    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
    }

    public void put(String key, Bitmap value) {
    }
}
