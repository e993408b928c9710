// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): share request with text and image.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Shares a {@link WeiboMultiMessage}.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;
}
