// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): authorisation through the Weibo app (SSO) or its
// web page, neither available here. The result reaches the app only as an activity result a run supplies,
// which the activity forwards to authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Authorises the app for the user's Weibo account.
 */
public class SsoHandler {

    /** Request code of the authorisation result. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Starts authorisation. Nothing opens here; the listener gets the result passed to
     * {@link #authorizeCallBack} with {@link #REQUEST_CODE_SSO_AUTH}.
     */
    public void authorize(WeiboAuthListener listener) {
        // Only the listener is kept, while the SDK's authorize opens the Weibo app's sign-in or a
        // web page.
        this.listener = listener;
    }

    /**
     * Reads the authorisation result from the Intent's extras: with RESULT_OK and no "error"
     * extra, the extras (access_token, uid, expires_in...) go to onComplete; error
     * "access_denied" is a cancel, any other error a WeiboException. RESULT_CANCELED is a cancel,
     * or a WeiboException when the Intent carries an error.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                listener.onWeiboException(new WeiboException("no authorisation result"));
            } else if (error == null) {
                Bundle values = data.getExtras();
                listener.onComplete(values == null ? new Bundle() : values);
            } else if ("access_denied".equals(error)) {
                listener.onCancel();
            } else {
                listener.onWeiboException(new WeiboException(error));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (error != null) {
                listener.onWeiboException(new WeiboException(error));
            } else {
                listener.onCancel();
            }
        }
    }
}
