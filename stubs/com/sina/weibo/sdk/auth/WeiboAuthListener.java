// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): receiver of an authorisation result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Called by {@code SsoHandler.authorizeCallBack}.
 */
public interface WeiboAuthListener {

    /** @param values access_token, uid, expires_in (seconds, as a String), or code on failure */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
