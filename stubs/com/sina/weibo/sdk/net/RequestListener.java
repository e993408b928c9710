// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): receiver of a Weibo API request's outcome.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Called on the main thread by {@link AsyncWeiboRunner}.
 */
public interface RequestListener {

    /** @param response the response body */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
