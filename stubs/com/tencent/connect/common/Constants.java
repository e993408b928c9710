// Stand-in for the QQ Connect SDK (com.tencent.connect.common): request codes and result keys.
package com.tencent.connect.common;

/**
 * Request codes of the results the SDK reads in {@code Tencent.onActivityResultData}, and the
 * Intent extras those results carry.
 */
public final class Constants {

    /** Request code of API results (e.g. a share). */
    public static final int REQUEST_API = 10100;
    /** Request code of a sign-in result. */
    public static final int REQUEST_LOGIN = 11101;

    /** String extra: the result as a JSON object, e.g. openid, access_token, expires_in. */
    public static final String KEY_RESPONSE = "key_response";
    /** int extra: non-zero when the request failed. */
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
}
