// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the message shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A shared message: title, description, a thumbnail and the media object (e.g. a web page).
 */
public class WXMediaMessage {

    /** Content of a message, such as {@link WXWebpageObject}. */
    public interface IMediaObject {
    }

    public String title;

    public String description;

    /** The thumbnail as JPEG bytes. */
    public byte[] thumbData;

    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Stores the bitmap as the JPEG thumbnail.
     */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
