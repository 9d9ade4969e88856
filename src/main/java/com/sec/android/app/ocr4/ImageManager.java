package com.sec.android.app.ocr4;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.app.ocr4.util.ImageUtils;

/**
 * Orientation of image files, from the media database or the file's EXIF tag, and rotation.
 */
public class ImageManager {
    private static final String TAG = "ImageManager";

    /**
     * Degrees (0, 90, 180, 270) from the file's EXIF tag.
     */
    public static int getExifOrientation(String filePath) {
        return ImageUtils.getExifOrientation(filePath);
    }

    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        return ImageUtils.rotateBitmap(src, degree);
    }

    /**
     * EXIF orientation constant to degrees; values other than the three rotations give 0.
     */
    public static int changeExifOrientationToRealValue(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Degrees from the media database row of this path; a file the database does not hold is read
     * for its EXIF tag.
     */
    public static int getDegreeFromFilePath(ContentResolver cr, String filePath) {
        if (filePath == null) {
            return 0;
        }

        if (cr != null) {
            Cursor c = null;
            try {
                c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                        MediaStore.Images.Media.DATA + "=?", new String[] { filePath }, null);
                if (c != null && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "getDegreeFromFilePath : query failed " + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ImageUtils.getExifOrientation(filePath);
    }

    /**
     * The same orientation as getDegreeFromFilePath, as an EXIF orientation constant.
     */
    public static int getOrientationFromFilePath(ContentResolver cr, String filePath) {
        switch (getDegreeFromFilePath(cr, filePath)) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
