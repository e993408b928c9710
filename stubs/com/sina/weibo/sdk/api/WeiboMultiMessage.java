// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): a share message with text and image.
package com.sina.weibo.sdk.api;

/**
 * A message with text and an image.
 */
public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject imageObject;
}
