/*
 * Finds the newest JPEG, JPG-labelled or GIF image under a DCIM/OCR folder on internal storage, or
 * on the external SD card when it is mounted, and loads its fields into the inherited ImageData
 * slots. Each update first resets every field, so after a call with no match mMediaId is -1 and
 * mUri is null.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

public class LatestMedia extends ImageData {

	private static final String TAG = "LatestMedia";
	
	public LatestMedia(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
	}

	@Override
	public void update() {

		mMediaId = -1L;
		mPath = null;
		mTitle = null;
		mMimeType = null;
		// Zero also serves as the threshold below, so only a row with a positive datetaken is
		// taken.
		mDataTaken = 0;
		mOrientation = -1;
	
		mWidth = 0;
		mHeight = 0;
		mUri = null;

		String where = null;
		String[] selectionArgs = null;
		// The pattern root/%DCIM/OCR/% matches a DCIM/OCR folder at any depth below the storage
		// root, along with anything inside it, including subfolders.
		String dcimPath = "DCIM/OCR";
		
		where = MediaStore.Images.Media.DATA + " LIKE '" + (StorageUtils.getExternalStoragePath() + "/%" + dcimPath + "/%") + "'";
		
		if (StorageUtils.isStorageMounted()){
			where += " OR " + MediaStore.Images.Media.DATA + " LIKE '" + (StorageUtils.getExternalSDStoragePath() + "/%" + dcimPath + "/%") + "'";
		}
		
		// The MIME type filter applies to both storage locations.
		where = "(" + where + ")";
		where += " AND (" + MediaStore.Images.ImageColumns.MIME_TYPE + "=" + "'image/jpeg' OR " + MediaStore.Images.ImageColumns.MIME_TYPE + "=" + "'image/jpg' OR " 
				+ MediaStore.Images.ImageColumns.MIME_TYPE + "=" + "'image/gif')";
		
		// Sorted newest first, with equal datetaken values broken by the higher _id, so the first
		// row is the one picked.
		Cursor cursorPicture = mContentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGES,
				where, selectionArgs, "datetaken DESC, _id DESC");
		
		if (cursorPicture != null) {

			Log.v(TAG, "LatestMedia cursorPicture.getCount() " + cursorPicture.getCount());
			if (cursorPicture.getCount() > 0) {
				cursorPicture.moveToFirst();
				Log.v(TAG, "LatestMedia cursorPicture.getLong(MEDIA_DATA_TAKEN) " + cursorPicture.getLong(4));
				if (cursorPicture.getLong(4) > mDataTaken) {

					// Indices 0 to 7 follow the column order of PROJECTION_IMAGES and must stay
					// aligned with it.
					mMediaId = cursorPicture.getLong(0);
					mPath = cursorPicture.getString(1);
					mTitle = cursorPicture.getString(2);
					mMimeType = cursorPicture.getString(3);
					mDataTaken = cursorPicture.getLong(4);

					mOrientation = cursorPicture.getInt(5);
		
					mWidth = cursorPicture.getInt(6);
					mHeight = cursorPicture.getInt(7);
					mUri = ContentUris.withAppendedId(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mMediaId);
				}
			}
			cursorPicture.close();
		} else {
			Log.e(TAG, "cursorPicture is null");
		}
	}
}
