// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the OAuth sign-in request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat: the request asks for a scope, the response carries an auth code.
 */
public final class SendAuth {

    public static class Req extends BaseReq {

        public String scope;

        /** Echoed back in {@link Resp#state}. */
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {

        /** The auth code the app trades for an access token. */
        public String code;

        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
