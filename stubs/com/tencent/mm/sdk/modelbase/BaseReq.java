// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): base of the requests an app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat through {@code IWXAPI.sendReq}.
 */
public abstract class BaseReq {

    /** Caller-chosen id of the request. */
    public String transaction;

    /** The command type: 1 auth, 2 send message, 5 pay. */
    public abstract int getType();
}
