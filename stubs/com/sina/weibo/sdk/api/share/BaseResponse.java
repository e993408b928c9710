// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the Weibo app's answer to a share request.
package com.sina.weibo.sdk.api.share;

/**
 * A share result: errCode 0 ok, 1 cancelled, 2 failed.
 */
public class BaseResponse {

    public int errCode;
}
