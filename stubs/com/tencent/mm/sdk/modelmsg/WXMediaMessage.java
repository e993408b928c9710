// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the message shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * A shared message: title, description, a thumbnail and the media object (e.g. a web page). The
 * stand-in WeChat shows none of them, so the thumbnail and media object are not kept.
 */
public class WXMediaMessage {

    /** Content of a message, such as {@link WXWebpageObject}. */
    public interface IMediaObject {
    }

    public String title;

    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    /**
     * This does nothing here, while the SDK's setThumbImage compresses the bitmap into thumbData.
     */
    public final void setThumbImage(Bitmap bitmap) {
    }
}
