// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): base of the responses WeChat hands back to the app.
package com.tencent.mm.sdk.modelbase;

/**
 * A response delivered to {@code IWXAPIEventHandler.onResp} by {@code IWXAPI.handleIntent}.
 */
public abstract class BaseResp {

    /** Result codes as WeChat reports them. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    /** The command type of the request this answers: 1 auth, 2 send message, 5 pay. */
    public abstract int getType();
}
