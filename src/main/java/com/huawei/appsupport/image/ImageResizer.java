/*
 * Holds a target width and height and decodes a local image file to a bitmap not much larger than
 * needed. A bounds-only pass reads the size, a sample size is chosen, and a second pass decodes.
 * The single-size constructor asks for a square target.
 */
package com.huawei.appsupport.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images sampled down to a requested size, to save memory. ImageFetcher fetches the
 * file from a URL first.
 */
public class ImageResizer {

    protected Context mContext;

    protected int mImageWidth;

    protected int mImageHeight;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    /**
     * @param params the path of a local image file at index 0
     * @return the image sampled down to the requested size, or null
     */
    public Bitmap processBitmap(Object... params) {
        // Only params[0] is read, turned into a path with String.valueOf.
        return decodeSampledBitmapFromFile(String.valueOf(params[0]), mImageWidth, mImageHeight);
    }

    /** decodes with the largest power-of-two sample size that keeps both sides at least the requested size */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        int sampleSize = 1;
        // For example, a 2000x1500 image for 300x300: 2 gives 1000x750 and 4 gives 500x375, but 8
        // would give 250x187, which is too small, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }
}
