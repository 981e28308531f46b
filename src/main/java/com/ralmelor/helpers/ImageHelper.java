package com.ralmelor.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    /**
     * Decodes the image file at path, sampled down by a power of two while it stays at least
     * width x height. Null when the file does not decode.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
