// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): text shared to Weibo.
package com.sina.weibo.sdk.api;

/**
 * The text of a status.
 */
public class TextObject extends BaseMediaObject {

    public String text;
}
