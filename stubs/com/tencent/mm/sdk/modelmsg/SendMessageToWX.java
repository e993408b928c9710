// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): sharing a message into a chat or the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Share to WeChat: the request carries the message and the target scene.
 */
public final class SendMessageToWX {

    public static class Req extends BaseReq {

        /** Share into a chat. */
        public static final int WXSceneSession = 0;

        /** Share to the timeline (Moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 2;
        }
    }
}
