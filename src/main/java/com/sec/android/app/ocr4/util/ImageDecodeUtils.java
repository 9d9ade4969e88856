package com.sec.android.app.ocr4.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * Decodes bitmaps from a file or a stream. A decode that runs out of memory is retried once at
 * double the sample size.
 */
public class ImageDecodeUtils {
    private static final String TAG = "ImageDecodeUtils";

    /**
     * Full size, ARGB_8888. Null when the file is missing or not an image.
     */
    public static Bitmap decodeBitmap(String filePath) {
        return decodeBitmap(filePath, 1);
    }

    /**
     * sampleSize is BitmapFactory's inSampleSize: 2 gives half the width and half the height.
     */
    public static Bitmap decodeBitmap(String filePath, int sampleSize) {
        if (filePath == null) {
            Log.e(TAG, "decodeBitmap : file path is null");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = Math.max(1, sampleSize);

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeBitmap : out of memory, retry with sample size " + options.inSampleSize * 2);
            System.gc();
            options.inSampleSize *= 2;
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e2) {
                Log.e(TAG, "decodeBitmap : out of memory again");
                bitmap = null;
            }
        }

        if (bitmap == null) {
            Log.e(TAG, "decodeBitmap : fail to decode " + filePath);
        }
        return bitmap;
    }

    /**
     * The stream is read once and left open for the caller to close.
     */
    public static Bitmap decodeBitmap(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeBitmap : out of memory while decoding a stream");
            return null;
        }
    }
}
