// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): sharing through the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's handle on the Weibo app's share function.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    /**
     * Reads the share result the Weibo app returned in the Intent and passes it to the handler.
     * Returns false when the Intent carries none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean isWeiboAppSupportAPI();

    /** The share API level of the installed Weibo app, -1 without one. */
    int getWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, BaseRequest request);
}
