// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): a single-content share message.
package com.sina.weibo.sdk.api;

/**
 * A message with one piece of content.
 */
public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
