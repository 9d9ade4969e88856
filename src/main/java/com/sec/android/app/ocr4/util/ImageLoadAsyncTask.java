/*
 * Loads an image file off the main thread, optionally rotates it, and brings its size into a fixed
 * range before handing it to a listener on the main thread. Set the listener with
 * setOnImageLoadCompletedListener before calling execute; because it returns this, the two calls
 * can be chained.
 */
package com.sec.android.app.ocr4.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = ImageLoadAsyncTask.class.getSimpleName();

    private final int IMG_SAMPLING_RATE = 1; // full size
    private final int BITMAP_MIN_SIZE = 720;
    private final int BITMAP_MAX_SIZE = 2048;
    private final int BITMAP_UPSCALE_SIZE = 1280;
    private final int BITMAP_DOWNSCALE_SIZE = 2048;

    private onImageLoadCompletedListener mOnImageLoadCompletedListener = null;

    public interface onImageLoadCompletedListener {
        public void onImageLoadCompleted(Bitmap bm);
    }

    public final ImageLoadAsyncTask setOnImageLoadCompletedListener(onImageLoadCompletedListener onImageLoadCompletedListener) {
        mOnImageLoadCompletedListener = onImageLoadCompletedListener;
        return this;
    }

    // strs[0]: image path, strs[1]: rotation in degrees (may be null)
    @Override
    protected Bitmap doInBackground(String... strs) {
        Bitmap bm = null;

        if (strs[0] == null) {
            return null;
        }

        bm = ImageDecodeUtils.decodeBitmap(strs[0], IMG_SAMPLING_RATE);

        if (bm == null) {
            return null;
        }

        // rotate
        if (strs[1] != null) {
            // strs must hold at least two elements, since strs[1] is read whenever decoding
            // succeeds; a non-numeric rotation throws NumberFormatException.
            bm = ImageUtils.rotateBitmap(bm, Integer.parseInt(strs[1]), true);
        }

        // If any side is under 720 the longer side is scaled to 1280, else if any side is over
        // 2048 the longer side is scaled to 2048: 600x400 becomes about 1280x853 and 4000x3000
        // about 2048x1536, but a narrow 3000x500 takes the first branch and shrinks to about
        // 1280x213.
        float scale = 1;

        // scale
        if (bm.getWidth() < BITMAP_MIN_SIZE || bm.getHeight() < BITMAP_MIN_SIZE) {
            if (bm.getWidth() > bm.getHeight()) {
                scale = (float) BITMAP_UPSCALE_SIZE / bm.getWidth();
            } else {
                scale = (float) BITMAP_UPSCALE_SIZE / bm.getHeight();
            }
        } else if (bm.getWidth() > BITMAP_MAX_SIZE || bm.getHeight() > BITMAP_MAX_SIZE) {
            if (bm.getWidth() > bm.getHeight()) {
                scale = (float) BITMAP_DOWNSCALE_SIZE / bm.getWidth();
            } else {
                scale = (float) BITMAP_DOWNSCALE_SIZE / bm.getHeight();
            }
        }

        if (scale != 1) {
            bm = ImageUtils.scaledBitmap(bm, scale, scale, true);
        }

        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        // Runs on the main thread; a null result from any failed step is dropped here, so the
        // listener is not called on failure.
        if (mOnImageLoadCompletedListener != null) {
            if (bm != null) {
                mOnImageLoadCompletedListener.onImageLoadCompleted(bm);
            }
        }
    }
}
