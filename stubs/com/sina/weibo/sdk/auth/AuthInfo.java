// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the app's Weibo registration used to authorise.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * App key, redirect URL and the scopes asked for; the stand-in's sign-in needs none of them.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
