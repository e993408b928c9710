// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): runs Weibo API requests in the background.
// Weibo's host cannot be reached here, so every request ends as a failed network call would: with a
// WeiboException delivered to the listener on the main thread.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sends requests to the Weibo API.
 */
public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    /**
     * Sends the request and reports its outcome to the listener on the main thread.
     *
     * @param httpMethod "GET" or "POST"
     */
    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        final String host = Uri.parse(url).getHost();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Unable to resolve host \"" + host + "\""));
            }
        });
    }
}
