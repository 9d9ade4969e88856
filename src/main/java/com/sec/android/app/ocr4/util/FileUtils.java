/*
 * Static helpers that copy a stream or a file to disk, delete files and whole directory trees,
 * test whether a path exists, build temp and thumbnail paths under external storage, and map a
 * file path to a media store uri. getMediaUri queries the media provider by path; on a hit it adds
 * the current user id to the uri authority, and on a miss it falls back to a file uri. The methods
 * share no state beyond the provider uri and the log tag.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.ocr4.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileUtils
{
	private static final String TAG = "FileUtils";

	/**
	 * The files table of the external volume; getMediaUri(Context, String) queries it and appends
	 * the matching row id to it.
	 */
	public static final Uri MEDIA_PROVIDER_URI = MediaStore.Files.getContentUri("external");

	/**
	 * Reads the whole stream into one buffer until end of stream, then closes the stream, so
	 * callers must not reuse it.
	 */
	public static void copyFile(InputStream is, File file_out, String strPath, String strDBname) throws IOException
	{
		// available() is only an estimate, so it serves as the buffer's starting capacity and the
		// real length is taken from the bytes actually read.
		long fileSize = is.available();

		ByteArrayOutputStream bos = new ByteArrayOutputStream((int)fileSize);
		byte[] chunk = new byte[8192];
		int n;
		while((n = is.read(chunk)) != -1)
		{
			bos.write(chunk, 0, n);
		}
		is.close();
		byte[] bufferData = bos.toByteArray();
		fileSize = bufferData.length;

		// The file_out argument is replaced here. The path is plain concatenation, so strPath
		// needs a trailing separator: "dir/" + "a.db" gives "dir/a.db".
		file_out = new File(strPath + strDBname);

		file_out.createNewFile();

		FileOutputStream fo = new FileOutputStream(file_out);
		try
		{
			fo.write(bufferData);
		}
		finally
		{
			fo.close();
		}

		Log.i(TAG, "[ASSETS] '" + strDBname + "' has been copied!, " + fileSize + " bytes");
	}

	/**
	 * Throws FileNotFoundException when sourceFile does not exist. Missing parent directories are
	 * created and made readable and executable. Open and transfer failures are thrown to the caller.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException
	{
		if(sourceFile.exists())
		{
			if(destFile != null)
			{
				File destDir = destFile.getParentFile();

				if(destDir != null)
				{
					if(!destDir.exists())
					{
						destDir.mkdirs();
						destDir.setReadable(true);
						destDir.setExecutable(true);
					}
				}
			}

			// copy sourceFile --> destFile
			FileChannel source = null;
			FileChannel destination = null;

			try
			{
				source = new FileInputStream(sourceFile).getChannel();
				destination = new FileOutputStream(destFile).getChannel();
				if (destination != null && source != null)
				{
					// transferFrom copies source.size() bytes, starting at position 0 of the
					// destination.
					destination.transferFrom(source, 0, source.size());
				}
			}
			finally
			{
				if(source != null)
				{
					source.close();
				}
				if(destination != null)
				{
					destination.close();
				}
			}
		}
		else
		{
			throw new FileNotFoundException(sourceFile.getPath());
		}
	}

	public static void deleteFiles(String dir_path)
	{
		if(dir_path != null)
		{
			File dir = new File(dir_path);
			deleteFiles (dir);
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. Failures are only
	 * logged, and a child that stays behind makes the parent's delete fail too.
	 */
	public static void deleteFiles(File dir)
	{
		if(dir == null)
		{
			Log.e(TAG, "deleteFiles: dir is null");
			return;
		}

		if(dir.isDirectory())
		{
			// listFiles returns null on an I/O error, and the directory delete is still tried in
			// that case.
			File[] files = dir.listFiles();

			if(files != null)
			{

				for(File file: files)
				{
					//recurse again for directory
					if(file.isDirectory())
					{
						deleteFiles(file);
					}
					else
					{
						//delete file
						boolean deleted = file.delete();
						if(!deleted)
						{
							Log.e(TAG, "failed to delete file: " + file);
						}
					}
				}
			}

			// delete the directory itself.
			boolean deleted = dir.delete();
			if(!deleted)
			{
				Log.e(TAG, "failed to delete file: " + dir);
			}
		}
		else
		{
			boolean deleted = dir.delete();
			if(!deleted)
			{
				Log.e(TAG, "failed to delete file: " + dir);
			}
		}
	}

	public static void deleteFile(Context context, File file)
	{
		if(file != null)
		{
			// Only files directly inside the image temp dir are removed. The parent path must
			// equal that dir as a string, so a different spelling of the same folder cancels the
			// delete.
			if(!ImageEncodeUtils.getImageTempDir().equals(file.getParent()))
			{
				Log.v(TAG, "deleteFile : invalid temp path => cancel" + file.getPath());
				return;
			}

			if(file.exists())
			{
				boolean deleted = file.delete();

				if (deleted)
				{
					// Broadcasts a scan request for the deleted file's uri to the media scanner.
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				}
				else
				{
					Log.e(TAG, "[OCR]file delete Fail " + file.getName() + ", URI : " + Uri.fromFile(file));
				}
			}
		}
	}

	public static boolean isExist(String filePath)
	{
		boolean isExist = false;

		if(filePath != null)
		{
			File file = new File(filePath);

			if(file != null)
			{
				isExist = file.exists();
			}
		}
		return isExist;
	}

	public static String getOCRTempFilePath(Context context)
	{
		if(context == null)
		{
			return null;
		}
		// The path is the external storage root, a slash and the string resource, with no trailing
		// separator added.
		String ocrTempDir = StorageUtils.getExternalStoragePath() + "/" + context.getResources().getString(R.string.ocr_temp_file_path);
		return ocrTempDir;
	}

	public static String getHistoryThumbnailPath(Context context)
	{
		if(context == null)
		{
			return null;
		}
		String thumbnailTempDir = StorageUtils.getExternalStoragePath() + "/" + context.getResources().getString(R.string.ocr_history_thumb_path);
		return thumbnailTempDir;
	}

	public static Uri getMediaUri(Context context, String path)
	{
		// A media store hit gets the user id prefix. A miss or a null context returns a file uri
		// of the raw path.
		Uri uri = getMediaUri(context, MEDIA_PROVIDER_URI, path);

		if(uri != null)
		{
			uri = addUserIdToUri(uri);
		}
		else
		{
			File file = new File(path);
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	public static Uri getMediaUri(Context context, Uri mediaUri, String path)
	{
		Uri ret_uri = null;

		if (context != null)
		{
			ContentResolver resolver = context.getContentResolver();

			// COLLATE LOCALIZED can match rows whose path differs only under locale collation, so
			// the first row's path is compared exactly before its id is used. Only that first row
			// is checked.
			try (Cursor cursor = resolver.query(mediaUri, null, "_data= ? COLLATE LOCALIZED", new String[]
					{ path }, null))
			{
				if (cursor != null)
				{
					if (cursor.getCount() > 0)
					{
						if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("_data")).equals(path))
						{
							ret_uri = ContentUris.withAppendedId(mediaUri, cursor.getLong(cursor.getColumnIndex("_id")));
						}
					}
					cursor.close();
				}
			}
		}
		return ret_uri;
	}

	// Prefixes the authority of a content uri with the current user id
	private static Uri addUserIdToUri(Uri uri)
	{
		// Android gives each user a range of 100000 uids, so dividing gives the user id; for
		// example, uid 1010123 yields 10.
		final int userId = android.os.Process.myUid() / 100000;

		if (uri == null || userId == -2 || !"content".equals(uri.getScheme()) || uriHasUserId(uri))
		{
			return uri;
		}

		Uri.Builder builder = uri.buildUpon();
		// For example, authority "media" for user 10 becomes "10@media".
		builder.encodedAuthority("" + userId + "@" + uri.getEncodedAuthority());

		return builder.build();
	}

	private static boolean uriHasUserId(Uri uri)
	{
		return uri != null && !TextUtils.isEmpty(uri.getUserInfo());
	}
}
