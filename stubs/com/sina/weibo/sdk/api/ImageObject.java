// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): an image shared to Weibo.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * An image; the stand-in shares nothing, so it is not kept.
 */
public class ImageObject extends BaseMediaObject {

    /**
     * Empty here, while the SDK's version keeps the bitmap compressed in imageData.
     */
    public void setImageObject(Bitmap bitmap) {
    }
}
