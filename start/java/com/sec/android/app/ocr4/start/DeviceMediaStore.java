/*
 * The device's media store, as the start plays it (registered under the `media` authority by the start's
 * Host alone; the tests keep Robolectric's, which refuses a `_data` path). As a device's, it keeps the row
 * of a file that an app names by its path (`_data`), with what a look at the file gives (type, size, and an
 * image's width and height), finds rows by the app's selections, and opens a row's file for an app that reads it.
 */
package com.sec.android.app.ocr4.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceMediaStore extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		// One table of files; a URI under images/ names its rows of an image type.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT, mime_type TEXT,"
				+ " title TEXT, _display_name TEXT, datetaken INTEGER, date_modified INTEGER, orientation INTEGER,"
				+ " _size INTEGER, width INTEGER, height INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		String path = v.getAsString("_data");
		if (path != null) {
			File file = new File(path);
			if (v.getAsString("mime_type") == null)
				v.put("mime_type", URLConnection.guessContentTypeFromName(file.getName()));
			if (v.get("_size") == null)
				v.put("_size", file.length());
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth > 0) {
				v.put("width", bounds.outWidth);
				v.put("height", bounds.outHeight);
			}
		}
		return ContentUris.withAppendedId(uri, mDb.insertOrThrow("files", null, v));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update("files", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("files", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return column(uri, "mime_type");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = column(uri, "_data");
		if (path == null)
			throw new FileNotFoundException("no media file for " + uri);
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	/** A column of the one row that a URI ending in its id names, or null. */
	private String column(Uri uri, String name) {
		if (!isItem(uri))
			return null;
		try (Cursor c = query(uri, new String[] { name }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static boolean isItem(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+");
	}

	/** The caller's selection, narrowed to the row a URI's id names and to images under images/. */
	private static String where(Uri uri, String selection) {
		List<String> parts = new ArrayList<>();
		if (selection != null && !selection.trim().isEmpty())
			parts.add("(" + selection + ")");
		if (isItem(uri))
			parts.add("_id=?");
		if (uri.getPathSegments().contains("images"))
			parts.add("mime_type LIKE 'image/%'");
		return parts.isEmpty() ? null : String.join(" AND ", parts);
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> a = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
		if (isItem(uri))
			a.add(uri.getLastPathSegment());
		return a.toArray(new String[0]);
	}
}
