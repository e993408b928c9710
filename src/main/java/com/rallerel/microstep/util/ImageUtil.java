/*
 * Decodes image files at a reduced power-of-two sample size and writes bitmaps back as JPEG.
 * decodeBitmap reads only the bounds first, then decodes with the sample it chose.
 */
package com.rallerel.microstep.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Decodes the file sampled down so that neither side is much larger than maxPx.
     *
     * @return null when the file cannot be decoded
     */
    public static Bitmap decodeBitmap(String path, int maxPx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both sides would still be at least maxPx after halving.
        // Example: 4000×3000 with maxPx 1000 gives sample 2 (2000×1500), since a sample of 4 would
        // bring the height down to 750.
        while (options.outWidth / (sample * 2) >= maxPx && options.outHeight / (sample * 2) >= maxPx) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to path as JPEG (quality 90), replacing the file. A null bitmap leaves the
     * file as it is.
     */
    public static void saveJpeg(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
