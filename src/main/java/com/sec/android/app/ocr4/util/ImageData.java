/*
 * Base for a single media store item. It holds the fields of one row read with PROJECTION_IMAGES,
 * exposes them through getters, and leaves filling them to subclasses through update().
 * DEFAULT_SORT_ORDER lists the newest items first, ordered by date taken and then by id.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

abstract public class ImageData
{
	private static final String TAG = "ImageData";

	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;

	protected static final String DEFAULT_SORT_ORDER = "datetaken DESC, _id DESC";

	protected static final String[] PROJECTION_IMAGES = new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.TITLE,
		MediaStore.Images.Media.MIME_TYPE,
		MediaStore.Images.Media.DATE_TAKEN,
		MediaStore.Images.Media.ORIENTATION,
		MediaStore.Images.Media.WIDTH,
		MediaStore.Images.Media.HEIGHT
	};

	/**
	 * Each index matches its column's position in PROJECTION_IMAGES, so reordering the array means
	 * renumbering these constants.
	 */
	protected static final int MEDIA_ID_INDEX = 0;
	protected static final int MEDIA_PATH_INDEX = 1;
	protected static final int MEDIA_TITLE_INDEX = 2;
	protected static final int MEDIA_MIME_TYPE_INDEX = 3;
	protected static final int MEDIA_DATA_TAKEN = 4;
	protected static final int IMAGE_ORIENTATION = 5;
	protected static final int IMAGE_WIDTH = 6;
	protected static final int IMAGE_HEIGHT = 7;

	protected Uri mUri;
	protected ContentResolver mContentResolver;
	/**
	 * -1 marks an item with no media id yet, and getType reports such an item as video.
	 */
	protected long mMediaId = -1;
	protected String mPath = null;
	protected String mTitle = null;
	protected String mMimeType = null;
	protected long mDataTaken = 0;
	protected int mOrientation = -1;
	protected int mWidth = 0;
	protected int mHeight = 0;

	public String getImagePath()
	{
		Log.v(TAG, "getImagePath");
		return mPath;
	}

	public long getId()
	{
		return mMediaId;
	}

	public int getType()
	{
		if (mMediaId == -1 || !mMimeType.startsWith("image/"))
		{
			return MEDIA_TYPE_VIDEO;
		}
		else
		{
			return MEDIA_TYPE_IMAGE;
		}
	}

	public int getOrientation()
	{
		return mOrientation;
	}

	public Uri getUri()
	{
		return mUri;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public abstract void update();
}
