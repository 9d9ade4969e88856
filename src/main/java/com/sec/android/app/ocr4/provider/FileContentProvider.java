/*
 * Serves files read-only by path: the URI's path is decoded and opened as a file, and the type
 * reported for a URI is its query string. The remaining operations do nothing: query and insert
 * return null, delete and update return 0.
 */
package com.sec.android.app.ocr4.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContentProvider extends ContentProvider {
    private static final String TAG = "FileContentProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor pfd = null;

        Log.v(TAG, "openFile");

        if (uri == null) {
            Log.e(TAG, "openFile:uri is null");
        } else if (!"r".equals(mode)) {
            Log.e(TAG, "openFile:FileNotFoundException:Bad mode for " + uri + ": " + mode);
            throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
        } else {
            String filename = uri.getPath();
            if (filename == null) {
                Log.e(TAG, "openFile:filename is null");
            } else {
                filename = Uri.decode(filename);
                pfd = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        return pfd;
    }

    @Override
    public String getType(Uri uri) {
        String type = "";

        if (uri == null) {
            Log.e(TAG, "getType:uri is null");
        } else {
            type = uri.getQuery();
            if (type == null) {
                type = "";
            }
        }

        return type;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(TAG, "delete");
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert");
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "query");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.v(TAG, "update");
        return 0;
    }
}
