/*
 * Stores, loads and deletes bitmaps as files in a CustomTabs folder under the app's internal files
 * directory, each file named by the decimal text of an int key, so key -42 maps to a file called
 * "-42". Saving encodes the bitmap to JPEG in memory before writing, and loading decodes the file
 * back. Both lookup methods return null or false when the folder or the file is missing, and
 * clearBitmapDir empties the folder.
 */
package com.samsung.android.customtabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileController {
    private static final String LOGTAG = "BitmapFileController";

    private static final String BITMAP_FILE_DIR = "CustomTabs";

    private Context mContext;

    public BitmapFileController(Context context) {
        mContext = context;
    }

    public void saveBitmapToFile(Bitmap bitmap, int iconHashCode) {
        if (bitmap == null) {
            return;
        }
        File filePath = new File(mContext.getFilesDir(), BITMAP_FILE_DIR);
        if (filePath.exists() == false) {
            filePath.mkdirs();
        }
        File file = new File(filePath, Integer.toString(iconHashCode));

        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();

            // JPEG keeps no alpha channel, so transparent pixels do not survive the round trip
            // even at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            // Opening the stream truncates any file already saved under the same key, so a save
            // replaces it.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bos.toByteArray());
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException in saveBitmapToFile", e);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bos != null) {
                    bos.close();
                }
                // This runs even after an IOException, so the path is logged whether or not the
                // write succeeded.
                Log.d(LOGTAG, "saveBitmapToFile" + file.toString());
            } catch (IOException e) {
                Log.e(LOGTAG, "IOException : " + e);
            }
        }
    }

    public Bitmap getBitmapFromFile(int iconHashCode) {
        Bitmap bitmap = null;
        File filePath = new File(mContext.getFilesDir(), BITMAP_FILE_DIR);
        if (filePath.exists() == false) {
            return bitmap;
        }

        File file = new File(filePath, Integer.toString(iconHashCode));
        if (file.exists() == false) {
            return bitmap;
        }

        Log.d(LOGTAG, "getBitmapToFile:" + file.toString());
        // decodeFile returns null when the file cannot be decoded, so callers get null both for
        // missing files and for unreadable ones.
        bitmap = BitmapFactory.decodeFile(file.toString());

        return bitmap;
    }

    public boolean deleteBitmapInFile(int iconHashCode) {
        boolean result = false;
        File filePath = new File(mContext.getFilesDir(), BITMAP_FILE_DIR);
        if (filePath.exists() == false) {
            return result;
        }

        File file = new File(filePath, Integer.toString(iconHashCode));
        if (file.exists() == false) {
            return result;
        }

        Log.d(LOGTAG, "deleteBitmapInFile:" + file.toString());
        result = file.delete();

        return result;
    }

    public void clearBitmapDir() {
        File file = new File(mContext.getFilesDir(), BITMAP_FILE_DIR);
        if (file.exists() && file.isDirectory()) {
            // Deletes only the folder's direct entries and leaves the folder itself in place.
            for (File childFile : file.listFiles()) {
                Log.d(LOGTAG, "clearBitmapDir is called. " + childFile.toString() + "file delete.");
                childFile.delete();
            }
        }
    }
}
