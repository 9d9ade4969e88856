/*
 * Loads one grid thumbnail off the main thread. doInBackground takes a file path and an
 * orientation string and returns a cached bitmap or a freshly decoded one. onPostExecute then
 * caches it, rotates a mutable copy and shows it. Weak references keep the task from holding the
 * grid and cell views alive, and a position check skips cells that have scrolled above the first
 * visible one.
 */
package com.sec.android.app.ocr4.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ThumnailLoadAsyncTask extends AsyncTask<String, Void, Bitmap>{

    private static final String         TAG = ThumnailLoadAsyncTask.class.getSimpleName();

    private final WeakReference<GridView>   gGridViewReference;
    private final WeakReference<ImageView>  gImageViewReference;
    private ImageCacheManager               gImageCacheMgr = null;

    private String                          gFilePath = null;
    private int                             gFileOrientation;
    private int                             gPosition = 0;

    /**
     * position is compared in onPostExecute with the grid's first visible position.
     */
    public ThumnailLoadAsyncTask(GridView gridView, ImageView imageView, ImageCacheManager imageCacheManager, int position) {
        gGridViewReference = new WeakReference<GridView>(gridView);
        gImageViewReference = new WeakReference<ImageView>(imageView);
        gImageCacheMgr = imageCacheManager;
        gPosition = position;
    }

    @Override
    // Decode image in background.
    protected Bitmap doInBackground(String... path) {
        Bitmap mTempBmp = null;
        Bitmap bmp;

        // path[0] is the file path, and path[1] must be an integer string giving the orientation.
        // A null path or a missing cache manager returns null.
        if (path[0] == null || gImageCacheMgr == null){
            Log.d(TAG, "doInBackground_arguments or gImageCacheMgr is null");
        } else {
            gFilePath = path[0];
            gFileOrientation = Integer.parseInt(path[1]);

            if (gImageCacheMgr != null)
                mTempBmp = gImageCacheMgr.getBitmapFromCache(gFilePath, 0);

            if (mTempBmp != null) {
                bmp =  mTempBmp;
            } else {
                //if there is no bitmap in cache, decode image
                bmp = ImageDecodeUtils.decodeBitmap(gFilePath, 5);
            }

            if (bmp == null) {
                Log.d(TAG, "doInBackground_bitmap is null");
            } else {
                return bmp;
            }
        }

        return null;
    }

    @Override
    // Once complete, see if ImageView is still around and set bitmap.
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null){
            Log.d(TAG, "onPostExecute_bitmap is null");
        } else {
            // The unrotated bitmap is what gets cached under the file path, and only when no entry
            // exists yet, so rotation is applied again on every display.
            if (gImageCacheMgr != null) {
                Bitmap mTempBmp = gImageCacheMgr.getBitmapFromCache(gFilePath, 0);
                if (mTempBmp == null){
                    gImageCacheMgr.addBitmapToCache(gFilePath, bitmap, 0);
                }
            }

            Bitmap mTempBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap = ImageUtils.rotateBitmap(mTempBmp, gFileOrientation, true);

            GridView gridView = gGridViewReference.get();

            // A collected grid does not block display. Otherwise the cell's position must be at or
            // after the first visible one, and the image view must still exist and be shown.
            if (gridView == null || gridView.getFirstVisiblePosition() <= gPosition) {
                ImageView imageView = gImageViewReference.get();
                if (imageView != null && imageView.isShown()) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
