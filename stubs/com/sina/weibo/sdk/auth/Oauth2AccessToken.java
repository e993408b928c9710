// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): the OAuth2 token of an authorisation result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * An access token and when it expires.
 */
public class Oauth2AccessToken {

    private String token = "";

    /** Epoch ms; 0 when unknown. */
    private long expiresTime;

    /**
     * Reads access_token and expires_in (seconds) from an authorisation result. Never null.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.token = bundle.getString("access_token", "");
            try {
                long expiresIn = Long.parseLong(bundle.getString("expires_in", "0"));
                if (expiresIn > 0) {
                    accessToken.expiresTime = System.currentTimeMillis() + expiresIn * 1000L;
                }
            } catch (NumberFormatException e) {
                // no expiry: the token is not valid
            }
        }
        return accessToken;
    }

    /** True for a token that has not expired. */
    public boolean isSessionValid() {
        return !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }
}
