// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): base of the content shared to Weibo.
package com.sina.weibo.sdk.api;

/**
 * Shared content, such as {@link TextObject} or {@link ImageObject}.
 */
public abstract class BaseMediaObject {
}
