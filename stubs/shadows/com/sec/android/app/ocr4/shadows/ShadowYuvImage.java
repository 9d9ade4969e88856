/*
 * Stand-in for the native side of android.graphics.YuvImage (libjpeg in libandroid_runtime), whose
 * compressToJpeg writes nothing under Robolectric: the NV21 data of the rectangle (YuvImage has
 * checked and aligned it) is turned into colours by the conversion the NV21 stand-ins share and
 * written as a JPEG. Other formats (YUY2) are not encoded.
 */
package com.sec.android.app.ocr4.shadows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
	/** offsets: the rectangle's first luma and first V/U sample; strides: of the luma and V/U rows. */
	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] data, int format, int width, int height, int[] offsets,
			int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
		if (format != ImageFormat.NV21)
			return false;
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
				argb[y * width + x] = ShadowImage.yuvToArgb(data[offsets[0] + y * strides[0] + x] & 0xFF,
						data[vu + 1] & 0xFF, data[vu] & 0xFF);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}
}
