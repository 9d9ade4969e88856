/*
 * Supplies a texture's pixels by decoding an image file at a path into an ARGB_8888 bitmap,
 * downsampled by a sample size that defaults to 2.
 */
package com.sec.android.glview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GLFileTexture extends GLTexture {

	private final String mFilePath;

	private int mSampleSize = 2;

	public GLFileTexture(GLContext glContext, float x, float y,
			float width, float height, String filepath) {
		super(glContext, x, y, width, height);
		mFilePath = filepath;
	}

	public GLFileTexture(GLContext glContext, float x, float y,
			String filepath) {
		super(glContext, x, y);
		mFilePath = filepath;
	}
	
	/**
	 * Takes effect on the next loadBitmap call; a size of 2 decodes a 1000x800 image to 500x400.
	 */
	public void setSampleSize(int sampleSize) {
        mSampleSize = sampleSize;
    }
	
	@Override
	protected synchronized Bitmap loadBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = mSampleSize;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(mFilePath, options);
	}
}
