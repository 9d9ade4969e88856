/*
 * Wraps a source bitmap and a rotation angle so the image can be turned upright, read as a flat
 * pixel array, cropped and saved. Callers set the bitmap and angle, call rotateBitmap() to build
 * the rotated copy, and only then use convertRotateBitmapToArray(), getResizedRatio() or
 * getCroppedBitmap(), which all read that copy. getWidth() and getHeight() report the source size
 * with sides swapped for quarter turns, and recycle() frees all three held images together.
 */
package com.sec.android.app.ocr4.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static final String TAG = "BitmapUtils";
	private final boolean DEBUG = false;

	/**
	 * ARGB pixels of the rotated bitmap, row by row, filled by convertRotateBitmapToArray().
	 */
	private int[] nImage;
	private int mRotation = 0; // orientation
	protected Bitmap mBitmap;
	/**
	 * Equals mBitmap itself when the rotation is zero, so code that recycles it first checks for
	 * that alias.
	 */
	private Bitmap mRotateBitmap; // Bitmap rotated

	public BitmapUtils(Bitmap bitmap) {
		mBitmap = bitmap;
		mRotateBitmap = null;
		nImage = null;
		mRotation = 0;
	}

	public BitmapUtils(Bitmap bitmap, int rotation) {
		mBitmap = bitmap;
		mRotateBitmap = null;
		nImage = null;
		// Reduced modulo 360, so 450 becomes 90; a negative angle such as -90 stays negative.
		// setRotation() stores its value unreduced.
		mRotation = rotation % 360;
	}

	public void setRotation(int degree) {
		mRotation = degree;
	}

	public int getOrientation() {
		return mRotation;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getRotateBitmap() {
		return mRotateBitmap;
	}

	public int[] getImage() {
		return nImage;
	}

	public boolean rotateBitmap() {
		if (mBitmap == null) {
			return false;
		}

		Log.v(TAG, "rotateBitmap E mRotation : " + mRotation);

		Matrix matrix = new Matrix();
		Bitmap rotateBitmap = null;

		// A previous rotated copy is freed before a new one is built, unless it is the source
		// bitmap, which must stay usable.
		if (mRotateBitmap != null) { // Rotated Bitmap Free
			if (mRotateBitmap != mBitmap) {
				mRotateBitmap.recycle();
			}
			mRotateBitmap = null;
		}

		if (mRotation != 0) {
			matrix.postRotate(mRotation);
			try {
				rotateBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
						matrix, true);
				if (rotateBitmap != null) {
					// The rotated result is copied into a mutable ARGB_8888 bitmap and the
					// intermediate one is recycled, so only one rotated image stays in memory.
					mRotateBitmap = rotateBitmap.copy(Bitmap.Config.ARGB_8888, true);
					rotateBitmap.recycle();
				}
			} catch (OutOfMemoryError e) {
				if (mRotateBitmap != null) {
					mRotateBitmap.recycle();
					mRotateBitmap = null;
				}

				if (rotateBitmap != null) {
					rotateBitmap.recycle();
				}

				System.gc();
				return false;
			}
		} else {
			// Zero rotation needs no new bitmap; the source is shared as the rotated one.
			mRotateBitmap = mBitmap;
		}

		return true;
	}

	/**
	 * Returns a new mutable ARGB_8888 copy of sourceBitmap turned by degree, or null if memory
	 * runs out; sourceBitmap itself is never recycled here.
	 */
	public Bitmap rotateBitmap(Bitmap sourceBitmap, int degree) {
		Log.v(TAG, "rotateBitmap E degree : " + degree);

		Matrix matrix = new Matrix();
		Bitmap rotateBitmap = null;
		Bitmap outBitmap = null;

		matrix.postRotate(degree);
		try {
			rotateBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), matrix, true);
			if (rotateBitmap != null) {
				outBitmap = rotateBitmap.copy(Bitmap.Config.ARGB_8888, true);
				if (rotateBitmap != sourceBitmap) {
					rotateBitmap.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			if (outBitmap != null) {
				outBitmap.recycle();
				outBitmap = null;
			}

			if (rotateBitmap != null && rotateBitmap != sourceBitmap) {
				rotateBitmap.recycle();
			}

			System.gc();
		}

		Log.v(TAG, "rotateBitmap X");

		return outBitmap;
	}

	/**
	 * Needs rotateBitmap() to have succeeded first, since it reads the rotated copy.
	 */
	public boolean convertRotateBitmapToArray() {
		if (mBitmap == null || mRotateBitmap == null) {
			return false;// Normal bitmap exception processing
		}

		try {
			nImage = new int[mRotateBitmap.getWidth() * mRotateBitmap.getHeight()];
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "[convertRotateBitmapToArray] Out of memory!");
			// One retry after a garbage collection; if the second allocation also fails, the
			// rotated bitmap is freed too and false is returned.
			System.gc();
			try {
				nImage = new int[mRotateBitmap.getWidth() * mRotateBitmap.getHeight()];
				Log.i(TAG, "[convertRotateBitmapToArray] Retry !");
			} catch (OutOfMemoryError er) {
				er.printStackTrace();
				if (mRotateBitmap != null) {
					mRotateBitmap.recycle();
					mRotateBitmap = null;
				}

				nImage = null;

				System.gc();
				return false;
			}
		}

		if (nImage == null) {
			return false;
		}

		try {
			// Stride equals the width, so pixel (x, y) lands at index y * width + x.
			mRotateBitmap.getPixels(nImage, 0, mRotateBitmap.getWidth(), 0, 0, mRotateBitmap.getWidth(),
					mRotateBitmap.getHeight());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "[convertRotateBitmapToArray] IllegalArgumentException: x + width(" + getWidth()
					+ ") must be <= bitmap.width():" + mRotateBitmap.getWidth() + "x" + mRotateBitmap.getHeight());
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			Log.e(TAG, "[convertRotateBitmapToArray] Error ArrayIndexOutOfBoundsException !");
			return false;
		}

		return true;
	}

	public boolean isOrientationChanged() {
		// True for an odd number of quarter turns: 90 gives 1 and 270 gives 3 (true), 180 gives 2
		// (false), 45 gives 0 (false).
		int rot = mRotation / 90;
		if (rot % 2 != 0) {
			return true;
		}
		return false;
	}

	public float getResizedRatio() {
		// Source width over the rotated side that matches it; a 4000x3000 source turned 90 degrees
		// becomes 3000x4000, so 4000 / 4000 gives 1.0. Both bitmaps must be set.
		float ratio = (float) mBitmap.getWidth()
				/ (float) (isOrientationChanged() ? mRotateBitmap.getHeight() : mRotateBitmap.getWidth());
		Log.i(TAG, "Original width : " + mBitmap.getWidth() + "/" + "Resized height : "
				+ (isOrientationChanged() ? mRotateBitmap.getHeight() : mRotateBitmap.getWidth()));

		return ratio;
	}

	public int getHeight() {
		return mBitmap == null ? 0 : isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
	}

	public int getWidth() {
		// For a 4000x3000 source at 90 degrees this gives 3000, and getHeight() gives 4000.
		return mBitmap == null ? 0 : isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mRotateBitmap != null) {
			mRotateBitmap.recycle();
			mRotateBitmap = null;
		}
		if (nImage != null) {
			nImage = null;
		}
		System.gc();
	}

	/**
	 * Coordinates are in the rotated image's space; (100, 50) to (400, 250) yields a 300x200 crop
	 * of the rotated copy.
	 */
	public Bitmap getCroppedBitmap(int startX, int startY, int endX, int endY, int orientation) {
		int width = endX - startX;
		int height = endY - startY;

		Log.e(TAG, "mRotation:" + mRotateBitmap + " ,startX:" + startX + ", startY:" + startY + ", endX:"
				+ endX + ", endY:" + endY);

		Log.e(TAG, "mRotateBitmap height:" + mRotateBitmap.getHeight() + " ,cropWidth:" + width + ",cropHeight:"
				+ height);

		return mBitmap != null ? Bitmap.createBitmap(mRotateBitmap, startX, startY, width, height) : null;
	}

	/**
	 * Returns the full written path, or null when bitmap is null or the file cannot be opened. A
	 * failed compress is only logged, and the path is still returned.
	 */
	public String saveCroppedBitmap(Bitmap.CompressFormat format, Bitmap bitmap, String aFilePath, String aFile,
			int aBestQuality) {
		String filePath = null;

		if (bitmap == null) {
			Log.e(TAG, "[ImageBlockSave] Error : bitmap is null : " + aFile);
			return filePath;
		}
		if (aFilePath == null) {

			// With no directory given, ImageUtils.CAMERA_IMAGE_BUCKET_NAME_PHONE is used, and it
			// is created if absent.
			filePath = ImageUtils.CAMERA_IMAGE_BUCKET_NAME_PHONE;
		} else {
			filePath = aFilePath;
		}
		File file = new File(filePath);
		if (file != null && !file.exists()) {
			file.mkdirs();
		}

		try {

			Log.e(TAG, "[ImageBlockSave] saveCroppedBitmap filename : " + aFile);

			if (format == Bitmap.CompressFormat.JPEG) {
				// The name comes from OCRUtils.getFileNameFromFilePath(aFile), with the extension
				// chosen by format: JPEG gives ".jpg", any other format ".png".
				filePath = filePath + "/" + OCRUtils.getFileNameFromFilePath(aFile) + ".jpg";

			} else {
				filePath = filePath + "/" + OCRUtils.getFileNameFromFilePath(aFile) + ".png";

			}
			file = new File(filePath);
			Log.e(TAG, "[ImageBlockSave] saveCroppedBitmap after file creation filename : " + file.getPath());
			FileOutputStream out = new FileOutputStream(file);
			if (format == Bitmap.CompressFormat.JPEG) {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					Log.e(TAG, "Could not compress the bitmap to jpeg format");
				}
			} else {

				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					Log.e(TAG, "Could not compress the bitmap to png format");
				}
			}
			try {
				out.flush();
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			filePath = null;
		}

		return filePath;
	}
}
