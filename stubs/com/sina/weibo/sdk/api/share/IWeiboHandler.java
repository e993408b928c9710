// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): receivers of the Weibo app's callbacks.
package com.sina.weibo.sdk.api.share;

/**
 * Callbacks of {@link IWeiboShareAPI#handleWeiboResponse}.
 */
public interface IWeiboHandler {

    interface Response {

        void onResponse(BaseResponse response);
    }
}
