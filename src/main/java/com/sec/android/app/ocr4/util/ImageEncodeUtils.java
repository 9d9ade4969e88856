/*
 * Builds timestamp-based file names, resolves the picture, temporary and app-data directories on
 * either phone storage or the external SD card, and writes images to disk as JPEG files. All
 * directory paths are computed once when the class loads, from the two storage roots, so a later
 * change of storage root is not picked up. The writers either compress a Bitmap or copy
 * already-encoded bytes through a FileOutputStream, report success as a boolean, log exceptions
 * instead of throwing them, and close the stream on every exit path.
 */
package com.sec.android.app.ocr4.util;

import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageEncodeUtils {
    private static final String TAG = ImageEncodeUtils.class.getSimpleName();
    private static final int DEFAULT_JPEG_COMPRESS_QUALITY = 100;

    public static final String OCR_TEMP_SHARE_FILENAME = "shareTempImage.jpg";

    // OCR Temporary Images location
    private static final String OCR_TEMP_BUCKET_NAME_PHONE = StorageUtils.getExternalStoragePath() + "/DCIM/.OCRTemp";
    private static final String OCR_TEMP_BUCKET_NAME_MMC = StorageUtils.getExternalSDStoragePath() + "/DCIM/.OCRTemp";

    // OCR Images location
    private static final String OCR_IMAGE_BUCKET_NAME_PHONE = StorageUtils.getExternalStoragePath() + "/DCIM/Optical Reader";
    private static final String OCR_IMAGE_BUCKET_NAME_MMC = StorageUtils.getExternalSDStoragePath() + "/DCIM/Optical Reader";

    // OCR Files location
    private static final String OCR_HIDDEN_BUCKET_NAME_PHONE = StorageUtils.getExternalStoragePath() + "/Android/data/com.sec.android.app.ocr4";
    private static final String OCR_HIDDEN_BUCKET_NAME_MMC = StorageUtils.getExternalSDStoragePath() + "/Android/data/com.sec.android.app.ocr4";

    /**
     * The pattern gives year, month, day, an underscore, then hour (kk, 1 to 24), minute and
     * second, so two shots in the same second get the same name; the other overloads append an
     * underscore and a counter or text to keep them apart.
     */
    public static String createName(long dateTaken) {
        return DateFormat.format("yyyyMMdd_kkmmss", dateTaken).toString();
    }

    public static String createName(long dateTaken, int number) {
        return DateFormat.format("yyyyMMdd_kkmmss", dateTaken).toString() + "_" + number;
    }

    public static String createName(long dateTaken, String str) {
        return DateFormat.format("yyyyMMdd_kkmmss", dateTaken).toString() + "_" + str;
    }

    /**
     * Uses storage 0, which resolves to the phone-storage picture directory.
     */
    public static String getImageSavingDir() {
        return getImageSavingDir(0);
    }

    // storage 1 is the external SD card, anything else the phone storage
    public static String getImageSavingDir(int storage) {
        String OCR_BUCKET_NAME = null;
        if (storage == 1) {
            OCR_BUCKET_NAME = OCR_IMAGE_BUCKET_NAME_MMC;
        } else {
            OCR_BUCKET_NAME = OCR_IMAGE_BUCKET_NAME_PHONE;
        }
        return OCR_BUCKET_NAME;
    }

    public static String getImageTempDir() {
        return getImageTempDir(0);
    }

    public static String getImageTempDir(int storage) {
        String OCR_BUCKET_NAME = null;

        if (storage == 1) {
            OCR_BUCKET_NAME = OCR_TEMP_BUCKET_NAME_MMC;
        } else {
            OCR_BUCKET_NAME = OCR_TEMP_BUCKET_NAME_PHONE;
        }
        return OCR_BUCKET_NAME;
    }

    public static String getHiddenSavingDir(String fileName) {
        return getHiddenSavingDir(0, fileName);
    }

    /**
     * fileName is appended with no separator, so it must begin with "/" to land inside the
     * app-data folder: "/a.txt" on storage 0 gives the phone root plus
     * /Android/data/com.sec.android.app.ocr4/a.txt, and a null fileName ends the path with the
     * text null.
     */
    public static String getHiddenSavingDir(int storage, String fileName) {
        String OCR_BUCKET_NAME = null;

        if (storage == 1) {
            OCR_BUCKET_NAME = OCR_HIDDEN_BUCKET_NAME_MMC + fileName;
        } else {
            OCR_BUCKET_NAME = OCR_HIDDEN_BUCKET_NAME_PHONE + fileName;
        }
        return OCR_BUCKET_NAME;
    }

    public static boolean encodeBitmapToJPEG(Bitmap bitmap, String path) {
        return encodeBitmapToJPEG(bitmap, path, DEFAULT_JPEG_COMPRESS_QUALITY);
    }

    /**
     * Returns false for a null bitmap or path, when the file cannot be opened, or when compress
     * reports failure; jpegRate goes straight to compress, where 100 is the highest quality. A
     * failure while closing is only logged and the result stays true.
     */
    public static boolean encodeBitmapToJPEG(Bitmap bitmap, String path, int jpegRate) {
        if (bitmap == null)
            return false;
        if (path == null)
            return false;

        // Declared outside the try so the finally block can close it however the method exits.
        FileOutputStream stream = null;

        try {
            File file = new File(path);
            stream = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, jpegRate, stream)) {
                return false;
            }
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Log.w(TAG, ex);
                }
            }
        }
        return true;
    }

    public static boolean encodeByteArrayToJPEG(byte[] jpegArray, String path) {
        return encodeByteArrayToJPEG(jpegArray, path, DEFAULT_JPEG_COMPRESS_QUALITY);
    }

    /**
     * Writes the bytes exactly as given without re-encoding, so the file is a valid JPEG only if
     * the array already holds one; any open or write error is logged and gives false.
     */
    public static boolean encodeByteArrayToJPEG(byte[] jpegArray, String path, int jpegRate) {
        if (jpegArray == null)
            return false;
        if (path == null)
            return false;

        FileOutputStream stream = null;

        try {
            File file = new File(path);
            stream = new FileOutputStream(file);
            stream.write(jpegArray);
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            return false;
        } catch (IOException ex) {
            Log.w(TAG, ex);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Log.w(TAG, ex);
                }
            }
        }
        return true;
    }

    public static boolean addImage(String directory, String filename, long date, Bitmap bitmap, byte[] bytearray) {
        return addImage(directory, filename, date, bitmap, bytearray, DEFAULT_JPEG_COMPRESS_QUALITY);
    }

    /**
     * A bitmap takes priority and is compressed; the byte array is written only when bitmap is
     * null, and with neither the file is created empty and the call still returns true.
     */
    public static boolean addImage(String directory, String filename, long date, Bitmap bitmap, byte[] bytearray, int jpegRate) {
        OutputStream output = null;
        try {
            File folder = new File(directory);
            // The mkdirs result is not checked; if the folder still cannot be made, opening the
            // stream throws FileNotFoundException and the method returns false.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File saveFile = new File(directory, filename);
            output = new FileOutputStream(saveFile);

            if ((bitmap != null)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, jpegRate, output)) {
                    // Removes the partly written file so a failed compress leaves nothing at that
                    // name.
                    saveFile.delete();
                    return false;
                }
            } else if ((output != null) && (bytearray != null)) {
                output.write(bytearray);
            }
            // Stamps the file with the given capture time in epoch milliseconds rather than the
            // time of writing.
            saveFile.setLastModified(date);
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
            return false;
        } catch (IOException e) {
            Log.w(TAG, e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Log.w(TAG, ex);
                }
            }
        }
        return true;
    }
}
