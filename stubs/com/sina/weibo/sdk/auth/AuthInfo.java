// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the app's Weibo registration used to authorise.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * App key, redirect URL and the scopes asked for.
 */
public class AuthInfo {

    private final String appKey;

    private final String redirectUrl;

    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
