/*
 * Wraps a native skew-correction library that is loaded when the class initializes. compensateSkew
 * validates its arguments and copies elongated images unchanged before calling the native
 * image-loading mode on the rest.
 */
package com.sec.android.secvision.imageprocessing;

import android.util.Log;

public class DMCSkewCorrection {
	private static final String TAG = "DMCSkewCorrection";
	private static final int MAX_WIDTH_HEIGHT_RATIO = 3; // 3:1

	static {System.loadLibrary("MviSkewCorrection3Libs");}

	static public native int ImgSkewCorrect_ImageLoadingMode(int[] input,
			int[] output, int width, int height, int from);

	static public native int ImgSkewCorrect_Preview(byte[] input, int width,
			int height, int leftMargine, int topMargine, int horiLength,
			int vertLength, String from, int screenWidth);

	static public native int ImgSkewCorrect_Snapshot(int[] input, int width,
			int height, String from, int imageWidth);

	static public native int ImgSkewCorrect_Snapshot_ByteArray(byte [] input, byte [] output, int width, int height);

	static public native double AmountOfSkewInImage();

	static public void compensateSkew(int[] input, int[] output, int width,
			int height) {
		// Invalid input returns without writing to output, which keeps its previous contents.
		if (input == null || output == null || width <= 0 || height <= 0) {
			Log.e(TAG, "Skew correction : invalid param : " + width + "," + height);
			return;
		}

		/* Images more elongated than 3:1 are copied without correction */
		if (width > height * MAX_WIDTH_HEIGHT_RATIO ||
				height > width * MAX_WIDTH_HEIGHT_RATIO) {
			Log.e(TAG, "Skew correction : invalid ratio : only copy");
			// Copies only as many pixels as both arrays hold. For example, 900x200 is wider than
			// 200*3 = 600, so it is copied without correction.
			int size = input.length > output.length ? output.length : input.length;
			System.arraycopy(input, 0, output, 0, size);
			return;
		}

		ImgSkewCorrect_ImageLoadingMode(input, output, width, height, 0);
	}

}
