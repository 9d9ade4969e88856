/*
 * Holds the media-store metadata of one item named by a content URI, which is given directly or
 * looked up from a file path through ImageUtils. update() refills the inherited ImageData fields
 * from the first row of a PROJECTION_IMAGES query, so callers must call update() before reading
 * the fields.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SpecificMedia extends ImageData{
    private static final String TAG = "SpecificMedia";

    public SpecificMedia(ContentResolver contentResolver, Uri uri) {
        mContentResolver = contentResolver;
        mUri = uri;
    }

    public SpecificMedia(ContentResolver contentResolver, String path) {
        mContentResolver = contentResolver;
        // The URI is resolved once here; update() does not look up the path again.
        mUri = ImageUtils.getUrifromFilePath(path, mContentResolver);
    }

    @Override
    public void update(){
        // Every field is reset first, so a missing cursor, an empty result or a skipped row leaves
        // these defaults rather than stale values.
        mMediaId = -1;
        mPath = null;
        mTitle = null;
        mMimeType = null;
        mDataTaken = 0;
        mOrientation = -1;
        mWidth = 0;
        mHeight = 0;

        // column indices follow the order of PROJECTION_IMAGES
        Cursor cursorPicture = mContentResolver.query(mUri, PROJECTION_IMAGES, null, null, null);
        if(cursorPicture != null) {
            Log.v(TAG, "LatestMedia cursorPicture.getCount() "+cursorPicture.getCount());
            if(cursorPicture.getCount() > 0) {
                cursorPicture.moveToFirst();
                Log.v(TAG, "LatestMedia cursorPicture.getLong(MEDIA_DATA_TAKEN) "+cursorPicture.getLong(4));
                // mDataTaken was just reset to 0, so the row is copied only when column 4 is
                // positive; a row whose value is 0 leaves all fields at their reset values.
                if(cursorPicture.getLong(4) > mDataTaken) {
                    mMediaId = cursorPicture.getLong(0);
                    mPath = cursorPicture.getString(1);
                    mTitle = cursorPicture.getString(2);
                    mMimeType = cursorPicture.getString(3);
                    mDataTaken = cursorPicture.getLong(4);
                    mOrientation = cursorPicture.getInt(5);
                    mWidth = cursorPicture.getInt(6);
                    mHeight = cursorPicture.getInt(7);
                }
            }
            cursorPicture.close();
        } else {
            Log.e(TAG, "cursorPicture is null");
        }
    }
}
