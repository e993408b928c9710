// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): a failed authorisation or request.
package com.sina.weibo.sdk.exception;

/**
 * Reported to the listeners of authorisation and API requests.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
