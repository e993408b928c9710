// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): share request with one piece of content.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Shares a {@link WeiboMessage}.
 */
public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;
}
