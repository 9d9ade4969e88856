/*
 * Combines static bitmap and media-store helpers with a small per-instance holder for one captured
 * JPEG buffer. The instance side keeps the capture bytes under a lock, along with an orientation
 * and sample size that setCaptureData resets or records, and clear drops the bytes and recycles
 * any held bitmap. The static side reads and writes Exif and MediaStore orientation, rotates,
 * scales and blurs bitmaps, converts YUV frames to RGB through RenderScript and draws drop
 * shadows. It also checks whether a file or URI is a supported still-image type and maps between
 * file paths and MediaStore image URIs.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ImageUtils {
	protected static final String TAG = "ImageUtils";
	
	/**
	 * Lower-case MIME types accepted by both checkImageFormat overloads; the static block fills it
	 * once and afterwards it is only read.
	 */
	private static final Set<String> LOAD_IMAGE_MIME_TYPES = new HashSet<String>();

	/**
	 * Built when the class initializes, so the storage path is fixed at that moment.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME_PHONE = StorageUtils.getExternalStoragePath()
			+ "/DCIM/Photo note";

	static {
		LOAD_IMAGE_MIME_TYPES.add("image/jpg");
		LOAD_IMAGE_MIME_TYPES.add("image/jpeg");
		LOAD_IMAGE_MIME_TYPES.add("image/bmp");
		LOAD_IMAGE_MIME_TYPES.add("image/x-ms-bmp");
		LOAD_IMAGE_MIME_TYPES.add("image/png");
	}

	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	
	/**
	 * Guarded by mLock; the other instance fields are written without it.
	 */
	private byte[] mJpegData;
	private int mOrientation;
	private int mSampleSize = 1;
	
	private Bitmap mBitmap;
	private Object mLock = new Object();

	public ImageUtils() {
	}

	/**
	 * Replaces the held buffer and resets orientation to 0, so setOrientation must come after this
	 * call for its value to stick.
	 */
	public void setCaptureData(byte[] data, int sampleSize) {
		synchronized (mLock) {
			mJpegData = data;
		}
		mOrientation = 0;
		mSampleSize = sampleSize;
	}

	/**
	 * Drops the capture bytes and recycles the held bitmap, so any reference to that bitmap
	 * obtained earlier can no longer be drawn.
	 */
	public void clear() {
		synchronized (mLock) {
			mJpegData = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public byte[] getCaptureData() {
		synchronized (mLock) {
			return mJpegData;
		}
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public int getOrientation() {
		return mOrientation;
	}
	
	/**
	 * The ContentValues is built even when cr or uri is null; in that case nothing is updated.
	 */
	public static void setImageSize(ContentResolver cr, Uri uri, long dataSize) {
		Log.w(TAG, "setImageSize E");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.SIZE, dataSize);
	
     	if(cr != null && uri != null) 
		cr.update(uri, values, null, null);
     	       
		Log.w(TAG, "setImageSize X");
	}
	
	/**
	 * Returns 0 when the file can't be read, has no orientation tag, or holds a normal, flipped or
	 * transposed value; ORIENTATION_ROTATE_270, for example, gives 270.
	 */
	public static int getExifOrientation(String filepath) { 
		int degree = 0; 
		ExifInterface exif = null; 
		
		try { 
		    exif = new ExifInterface(filepath); 
		} catch (IOException ex) { 
		    Log.e(TAG, "cannot read exif", ex); 
		} 
		if (exif != null) { 
		    // -1 is the default the call returns when the tag is absent.
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
		    if (orientation != -1) { 
		        // We only recognize a subset of orientation tag values. 
		        switch(orientation) { 
		            case ExifInterface.ORIENTATION_ROTATE_90: 
		                degree = 90; 
		            break; 
	
		            case ExifInterface.ORIENTATION_ROTATE_180: 
		                degree = 180; 
		            break; 
	
		            case ExifInterface.ORIENTATION_ROTATE_270: 
		                degree = 270; 
		            break; 
		            default:
		            	break;
		        } 
		    } 
		} 
		
		return degree; 
	}

	public static Bitmap rotateBitmap(Bitmap src, int degree) {
		return rotateBitmap(src, degree, false);
	}
	
	/**
	 * Returns src unchanged when degree is 0 or src is null; otherwise it rotates with filtering
	 * and, if recycle is set, recycles src.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degree, boolean recycle) {
		Bitmap result = src;

		if (degree != 0 && src != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			result = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
			if (recycle) {
				src.recycle();
			}
		}

		return result;
	}
	
	public static Bitmap scaledBitmap(Bitmap src, float sx, float sy) {
		return scaledBitmap(src, sx, sy, false);
	}
	
	/**
	 * Returns null for a null src. On OutOfMemoryError it requests a GC and tries once more, and
	 * if that also fails the original src is returned, so the result may be src itself.
	 */
	public static Bitmap scaledBitmap(Bitmap src, float sx, float sy, boolean recycle) {
		Bitmap result = null;

		if (src == null) {
			result = null;
		} else {
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			try {
				result = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
						src.getHeight(), matrix, true);
				// createBitmap can hand back src itself, for example for a 1x1 scale, and
				// recycling it then would destroy the result.
				if (recycle && result != src) {
					src.recycle();
				}

			} catch (OutOfMemoryError e) {
				if (result != null) {
					result.recycle();
					result = null;
				}
				if (src == null) {
					result = null;
				} else {
					// Try one more time after recycling
					System.gc();
					try {
						result = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
								src.getHeight(), matrix, true);
						if (recycle) {
							src.recycle();
						}
					} catch (OutOfMemoryError ooe) {
						Log.e(TAG, "[getOCRWholeDataFromImage()] out of memory:" + sx*sy + "," + ooe);
						
						if (result != null) {
							result.recycle();
						}

						// Use original image.
						result = src;

						System.gc();
						
					}
				}
			}
		}

		return result;
	}

	/**
	 * The input allocation is a flat byte array of data.length, and the output is width x height
	 * RGBA. A RenderScript context is created and destroyed on every call.
	 */
	public static Bitmap convertYuvToRGB(Context context, byte[] data, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicYuvToRGB yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(rs, Element.RGBA_8888(rs));
		Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(data.length);
		Type.Builder bmpType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
		Allocation convertInput = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
		Allocation convertOutput = Allocation.createTyped(rs, bmpType.create(), Allocation.USAGE_SCRIPT);

		convertInput.copyFrom(data);
		yuvToRgbScript.setInput(convertInput);
		yuvToRgbScript.forEach(convertOutput);
		convertOutput.copyTo(bitmap);
		
		// After copyTo the bitmap holds its own pixels and no longer depends on the allocations
		// this releases.
		rs.destroy();

		return bitmap;
	}

	public static Bitmap blur(Context context, Bitmap bitmap) {
		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		return blur(context, bitmap, 25F);
	}
	
	public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(context);
		Allocation input = null;
		// The blur intrinsic is created for U8_4 elements, so a 16-bit RGB_565 input is first
		// copied to ARGB_8888.
		if (bitmap.getConfig() == Bitmap.Config.RGB_565){
			Bitmap argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			input = Allocation.createFromBitmap(rs, argbBitmap);
		} else {
			input = Allocation.createFromBitmap(rs, bitmap);
		}
		
		// The output takes the input's type, which matches the ARGB_8888 outputBitmap it is copied
		// into.
		Allocation output = Allocation.createTyped(rs, input.getType());
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		blurScript.setRadius(radius);
		blurScript.setInput(input);
		blurScript.forEach(output);
		output.copyTo(outputBitmap);
		
		rs.destroy();
		
		return outputBitmap;

	}
	
	/**
	 * Renders drawable at dstWidth x dstHeight, draws a blurred, tinted silhouette of it as a
	 * shadow, then draws the drawable on top; the result grows by the blur spread plus dx and dy.
	 */
	public static Bitmap addShadow(Drawable drawable, int dstWidth, int dstHeight, int color, int transparent, int size, float dx, float dy) {
		Bitmap bm = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);
		Canvas maskCanvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The mask canvas starts empty, so SRC_OUT keeps the drawable's alpha unchanged and gives
		// an alpha-only silhouette.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		maskCanvas.drawBitmap(bm, 0f, 0f, paint);

		BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setAlpha(transparent);
		paint.setMaskFilter(filter);
		paint.setFilterBitmap(true);

		int[] offsetXY = new int[2];
		// Only the offset is used from extractAlpha: it tells how far the blur reaches past the
		// left and top edges, as a value of zero or less. For example, an offset of -10 with dx 4
		// widens the result by 14 pixels and places the shadow at x 14.
		mask.extractAlpha(paint, offsetXY);
		Bitmap ret = Bitmap.createBitmap(dstWidth - offsetXY[0] + (int) dx, dstHeight - offsetXY[1] + (int) dy, Bitmap.Config.ARGB_8888);
		Canvas retCanvas = new Canvas(ret);
		// The mask is drawn with the blurring, tinted paint, which produces the shadow itself.
		retCanvas.drawBitmap(mask, dx - offsetXY[0], dy - offsetXY[1], paint);
		// Drawn last at the origin, so the drawable sits over its shadow.
		retCanvas.drawBitmap(bm, 0f, 0f, null);
		
		bm.recycle();
		mask.recycle();
		
		return ret;
	}
	
	/**
	 * Decides from the file extension only, never from the file contents. With no dot, the whole
	 * path is taken as the extension and the lookup fails. For example, "scan.JPG" is lower-cased
	 * to jpg, mapped to image/jpeg and accepted.
	 */
	public static Boolean checkImageFormat(Context context, String filePath) {
		if (context == null || filePath == null) {
			Log.e(TAG, "checkImageFormat : invalid param");
			return false;
		}

		if (LOAD_IMAGE_MIME_TYPES == null) {
			Log.e(TAG, "checkImageFormat : Mime type is not set");
			return false;
		}

		String ext = filePath.substring(filePath.lastIndexOf('.')+1);
		if (ext == null) {
			Log.e(TAG, "checkImageFormat : ext is null");
			return false;
		}

		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		if (mimeType == null) {
			Log.e(TAG, "checkImageFormat : mimeType is null");
			return false;
		}
		Log.d(TAG, "checkImageFormat : " + mimeType);

		if (!LOAD_IMAGE_MIME_TYPES.contains(mimeType.toLowerCase())) {
			Log.e(TAG, "checkImageFormat : This format is not supported");
			return false;
		}

		Log.d(TAG, "checkImageFormat : OK");
		return true;
	}
	
	public static Boolean checkImageFormat(Context context, Uri uri) {
		String mimetype;

		if (context == null || uri == null) {
			Log.e(TAG, "checkImageFormat : invalid param");
			return false;
		}

		if (LOAD_IMAGE_MIME_TYPES == null) {
			Log.e(TAG, "checkImageFormat : Mime type is not set");
			return false;
		}

		// A file URI has no provider to ask, so its type comes from the extension in the URI
		// string; any other scheme asks the ContentResolver.
		if ("file".equals(uri.getScheme())) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			if (ext == null) {
				Log.e(TAG, "checkImageFormat : ext is null");
				return false;
			}
			mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		} else {
			mimetype = context.getContentResolver().getType(uri);
		}

		if (mimetype == null) {
			Log.e(TAG, "checkImageFormat : mimeType is null");
			return false;
		}
		Log.d(TAG, "checkImageFormat : " + mimetype);

		if (!LOAD_IMAGE_MIME_TYPES.contains(mimetype.toLowerCase())) {
			Log.e(TAG, "checkImageFormat : This format is not supported");
			return false;
		}

		Log.d(TAG, "checkImageFormat : OK");
		return true;
	}
	
	/**
	 * Looks up the MediaStore row whose DATA equals filePath. When no row matches or no cursor
	 * comes back, imageId stays 0 and a URI ending in /0 is still returned, so the result is never
	 * null.
	 */
	public static Uri getUrifromFilePath(String filePath, ContentResolver contentResolver) {
		long imageId = 0L;
		Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[] { String.valueOf(filePath) }, null);
        if(c != null) {
        	if (c.moveToFirst()) {
        		final int idx = c.getColumnIndex(MediaStore.Images.Media._ID);
            	imageId = c.getLong(idx);
        	}
            c.close();
        }
		// The id is appended as text to a base parsed from a fixed string.
		Uri baseUri = Uri.parse("content://media/external/images/media");
		return Uri.withAppendedPath(baseUri, "" + imageId);
	}

	/**
	 * Returns null when the query gives no cursor or no rows.
	 */
	public static String getFilePathfromUri(Uri uri, ContentResolver contentResolver) {
		String filepath = null;
		
		// A file URI (accepted by checkImageFormat too) is its own path; no provider answers for it.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = contentResolver.query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				final int idx = c.getColumnIndex(MediaStore.Images.Media.DATA);
				filepath = c.getString(idx);
			}
		     c.close();
		}
		return filepath;
	}
	
	/**
	 * Copies every pixel into a new width*height int array, row by row with a stride equal to the
	 * width; a 100x50 bitmap gives 5000 entries. On OutOfMemoryError it requests a GC and retries
	 * once, and if that fails it recycles the caller's bitmap and returns null.
	 */
	public static int[] convertBitmapToArray(Bitmap bitmap) {
		Log.v(TAG, "convertBitmapToArray E");
		
		int[] nImage = null;
		
		try {
			nImage = new int[bitmap.getWidth() * bitmap.getHeight()];
		} catch (OutOfMemoryError e) { 
			Log.e(TAG, "[convertBitmapToArray] Out of memory!");
			System.gc();

			try {
				nImage = new int[bitmap.getWidth() * bitmap.getHeight()];
				Log.i(TAG, "[convertBitmapToArray] Retry !");
			} catch (OutOfMemoryError er) {
				er.printStackTrace();
				if (bitmap != null){
					bitmap.recycle();
				}
				System.gc();
				return null;
			}
		}
		
		try{
			/* exception about size of bitmap and rect(if rect size > bitmap size raise exception */
			bitmap.getPixels(nImage, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());	
		}catch(IllegalArgumentException e1) {
			e1.printStackTrace();
			Log.e(TAG, "[convertBitmapToArray] IllegalArgumentException: x + width() must be <= bitmap.width():" + bitmap.getWidth() + "x" + bitmap.getHeight());
			return null;
		}catch(ArrayIndexOutOfBoundsException e2) {
			e2.printStackTrace();
			Log.e(TAG, "[convertBitmapToArray] Error ArrayIndexOutOfBoundsException !");
			return null;
		}
		Log.v(TAG, "convertBitmapToArray X");
		return nImage;
	}
	
	/**
	 * Writes the value as given and rewrites the file, so degrees must first pass through
	 * changeOrienationToExifValue. Read and write failures are logged and swallowed.
	 */
	public static void replaceExifOrientation(String filePath, int orientationValue) {
		if (filePath != null) {
			try {
				ExifInterface exif = new ExifInterface(filePath);
				if (exif != null) {
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientationValue));
					exif.saveAttributes();
					}
				} catch (IOException e) {
					Log.e(TAG, "cannot read exif", e);
				}
			}
		}
	
	/**
	 * The MediaStore orientation column holds degrees, so 90 goes here rather than an Exif code.
	 */
	public static void replaceMediaOrientation(ContentResolver cr, Uri uri, int orientationValue) {
		if(cr != null && uri != null){
			ContentValues cv = new ContentValues();
			cv.put(MediaStore.Images.ImageColumns.ORIENTATION, orientationValue);
			try{
				cr.update(uri, cv, null, null);
			}catch(NullPointerException e) {
				Log.e(TAG, "The uri is null", e);
		   	}
		}
   }
	
		
	/**
	 * Converts a rotation in degrees to the matching Exif orientation value.
	 */
	public static int changeOrienationToExifValue (int orientationValue) {
		// Only 90, 180 and 270 map to rotate codes; 0, -1 and any other value give
		// ORIENTATION_UNDEFINED, not ORIENTATION_NORMAL.
		int exifValue = ExifInterface.ORIENTATION_UNDEFINED;
		switch (orientationValue) {
			case 90:
				exifValue = ExifInterface.ORIENTATION_ROTATE_90;
				break;
			case 180:
				exifValue = ExifInterface.ORIENTATION_ROTATE_180;
				break;
			case 270:
				exifValue = ExifInterface.ORIENTATION_ROTATE_270;
				break;
			case -1:
				exifValue = ExifInterface.ORIENTATION_UNDEFINED;
				break;
		}
		return exifValue;
	}
}
