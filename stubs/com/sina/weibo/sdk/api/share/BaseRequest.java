// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): base of the share requests sent to the Weibo app.
package com.sina.weibo.sdk.api.share;

/**
 * A request sent through {@link IWeiboShareAPI#sendRequest}.
 */
public abstract class BaseRequest {

    /** Caller-chosen id, echoed back in the response. */
    public String transaction;
}
