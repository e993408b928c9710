// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): creates the IWXAPI handle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Entry point of the SDK.
 */
public final class WXAPIFactory {

    /**
     * This ignores appId and checkSignature, while the SDK's factory uses them to tie the handle
     * to the app's id and to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context);
    }
}
