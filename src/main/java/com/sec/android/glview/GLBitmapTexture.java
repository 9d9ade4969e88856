/*
 * Supplies a texture's pixels from a Bitmap held in memory, either scaled to the size given to the
 * constructor or copied as it is.
 */
package com.sec.android.glview;

import android.graphics.Bitmap;

public class GLBitmapTexture extends GLTexture {

	private Bitmap mBitmapTexture = null;

	public GLBitmapTexture(GLContext glContext, float x, float y,
			float width, float height, Bitmap bitmap) {
		super(glContext, x, y, width, height);
		mBitmapTexture = bitmap;
	}

	public GLBitmapTexture(GLContext glContext, float x, float y,
			Bitmap bitmap) {
		super(glContext, x, y);
		mBitmapTexture = bitmap;
	}
	
	@Override
	protected synchronized Bitmap loadBitmap() {
		// Width and height are cast to int, so a width of 99.7 scales to 99 pixels.
		return (mSizeGiven) ? Bitmap.createScaledBitmap(mBitmapTexture, (int) getWidth(), (int) getHeight(), false)
				: Bitmap.createBitmap(mBitmapTexture);
	}

	/**
	 * Drops the source bitmap reference after the base class cleanup, as clear does below.
	 */
	@Override
	protected void clearBitmap() {
		super.clearBitmap();
		if (mBitmapTexture != null) {
			mBitmapTexture = null;
		}
	}

	@Override
	public synchronized void clear() {
		super.clear();
		if (mBitmapTexture != null) {
			mBitmapTexture = null;
		}
	}
}
