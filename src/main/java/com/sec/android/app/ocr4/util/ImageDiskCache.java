/*
 * Disk cache of bitmaps built on DiskLruCache. Each key is hashed to an MD5 hex name, and each
 * bitmap is stored as a JPEG at quality 100 in the entry's single value. Open, clear, flush and
 * close run on background AsyncTasks, while add, get and remove run on the caller's thread; all of
 * them hold mDiskCacheLock. mDiskCacheStarting makes get and remove wait until initDiskCache has
 * run. setContext and setSize must come before initCache, because the init task reads both.
 */
package com.sec.android.app.ocr4.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageDiskCache implements ImageLoader.Cache
{
	private static final String TAG = ImageDiskCache.class.getSimpleName();

	/**
	 * The cache is opened with one value per entry, so index 0 is the only stream of each entry.
	 */
	private static final int DISK_CACHE_INDEX = 0;
	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	private static final int DEFAULT_COMPRESS_QUALITY = 100;

	interface CacheCmd
	{
		static final int INIT_CACHE = 0x00;

		static final int CLEAR_CACHE = INIT_CACHE + 0x01;

		static final int FLUSH_CACHE = CLEAR_CACHE + 0x01;

		static final int CLOSE_CACHE = FLUSH_CACHE + 0x01;
	}

	// Disk cache size
	private int mDiskCacheSize;

	private Context mContext;

	// Disk cache
	private DiskLruCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	/**
	 * Starts true so that lookups made before the first init task finishes block on the lock
	 * instead of seeing no cache.
	 */
	private boolean mDiskCacheStarting = true;

	public ImageDiskCache setContext(Context context)
	{
		mContext = context;
		return this;
	}

	public ImageDiskCache setSize(int size)
	{
		mDiskCacheSize = size;
		return this;
	}

	@Override
	public void initCache()
	{
		new DiskCacheAsyncTask().execute(CacheCmd.INIT_CACHE);
	}

	@Override
	public void addToCache(String key, Object value)
	{
		// Unlike get and remove, this method does not wait for init; while mDiskLruCache is null,
		// the bitmap is not stored.
		if (key != null && value != null && mDiskLruCache != null)
		{
			synchronized (mDiskCacheLock)
			{
				final String keyValue = hashKeyForDisk(key);
				OutputStream out = null;
				try
				{
					// An existing entry is kept as it is, so a second add under the same key does
					// not replace the first bitmap.
					DiskLruCache.Snapshot snapshot = mDiskLruCache.get(keyValue);
					if (snapshot == null)
					{
						// edit returns null while the entry is already being edited, and then
						// nothing is written.
						DiskLruCache.Editor editor = mDiskLruCache.edit(keyValue);
						if (editor != null)
						{
							out = editor.newOutputStream(DISK_CACHE_INDEX);

							((Bitmap) value).compress(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, out);

							editor.commit();
							out.close();
						}
					}
					else
					{
						snapshot.getInputStream(DISK_CACHE_INDEX).close();
					}
				}
				catch (IOException e)
				{
					Log.e(TAG, "addToCache - " + e);
				}
				catch (Exception e)
				{
					Log.e(TAG, "addToCache - " + e);
				}
				finally
				{
					try
					{
						if (out != null)
						{
							out.close();
						}
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}

	@Override
	public Bitmap getFromCache(String key)
	{
		Bitmap ret = null;

		if (key != null && mDiskLruCache != null)
		{
			final String keyValue = hashKeyForDisk(key);
			synchronized (mDiskCacheLock)
			{
				// Wait while disk cache is started from background thread
				while (mDiskCacheStarting)
				{
					try
					{
						// Interrupts are ignored, and the loop waits again until initDiskCache
						// clears the flag and calls notifyAll.
						mDiskCacheLock.wait();
					}
					catch (InterruptedException e)
					{
					}
				}

				InputStream inputStream = null;
				try
				{
					// Checked again after waiting, because a failed init, a clear or a close can
					// leave mDiskLruCache null.
					DiskLruCache.Snapshot snapshot = mDiskLruCache != null ? mDiskLruCache.get(keyValue) : null;
					if (snapshot != null)
					{
						Log.d(TAG, "Found at DiskCache");
						inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
						if (inputStream != null)
						{
							ret = ImageDecodeUtils.decodeBitmap(inputStream);
						}
					}
				}
				catch (IOException e)
				{
					Log.e(TAG, "getFromCache - " + e);
				}
				finally
				{
					try
					{
						if (inputStream != null)
						{
							inputStream.close();
						}
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void removeFromCache(String key)
	{
		if (key != null && mDiskLruCache != null)
		{
			final String keyValue = hashKeyForDisk(key);
			synchronized (mDiskCacheLock)
			{
				// Wait while disk cache is started from background thread
				while (mDiskCacheStarting)
				{
					try
					{
						mDiskCacheLock.wait();
					}
					catch (InterruptedException e)
					{
					}
				}

				try
				{
					mDiskLruCache.remove(keyValue);
				}
				catch (IOException e)
				{
					Log.e(TAG, "removeFromCache - " + e);
				}
				catch (Exception e)
				{
					Log.e(TAG, "removeFromCache - " + e);
				}
			}
		}
	}

	@Override
	public void clearCache()
	{
		new DiskCacheAsyncTask().execute(CacheCmd.CLEAR_CACHE);
	}

	public void flush()
	{
		new DiskCacheAsyncTask().execute(CacheCmd.FLUSH_CACHE);
	}

	public void close()
	{
		new DiskCacheAsyncTask().execute(CacheCmd.CLOSE_CACHE);
	}

	// Returns the external cache directory, or the internal one when external
	// storage is not mounted.
	public static File getDiskCacheDir(Context context)
	{
		// Because isExternalStorageRemovable returns true, only the mount state decides the
		// location. Mounted storage gives the package folder under Android/data; otherwise the
		// app's internal cache dir is used.
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable() ? getExternalCacheDir(context).getPath()
				: context.getCacheDir().getPath();

		return new File(cachePath + File.separator);
	}

	// Creates a constant cache key from the given key.
	public static String hashKeyForDisk(String key)
	{
		String cacheKey;
		try
		{
			// MD5 gives 16 bytes, so the key becomes 32 lowercase hex characters usable as a file
			// name. Without MD5, the decimal hashCode is used instead.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	// Converts a byte array to hexadecimal string.
	public static String bytesToHexString(byte[] bytes)
	{
		final StringBuilder builder = new StringBuilder();
		for (byte b : bytes)
		{
			// Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff". Single digits
			// are zero padded, so 10 gives "0a".
			final String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1)
			{
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	// External storage is always treated as removable.
	public static boolean isExternalStorageRemovable()
	{
		return true;
	}

	// Builds the cache directory under Android/data on external storage.
	public static File getExternalCacheDir(Context context)
	{
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/.cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	// Check how much usable space is available at a given path.
	public static long getUsableSpace(File path)
	{
		long usable_space = -1;
		if (path != null && path.exists())
		{
			try
			{
				final StatFs stats = new StatFs(path.getPath());
				// Free bytes are available blocks times block size; for example, 1000 blocks of
				// 4096 bytes give 4096000. -1 means the path was null or missing, or could not be
				// read.
				usable_space = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
			}
			catch (Exception e)
			{
				Log.e(TAG, "getUsableSpace : " + e.toString());
			}
		}
		return usable_space;
	}

	protected class DiskCacheAsyncTask extends AsyncTask<Object, Void, Void>
	{
		@Override
		protected Void doInBackground(Object... params)
		{
			// params[0] must be a CacheCmd value; any other number does nothing.
			int command = (Integer) params[0];

			switch (command)
			{
			case CacheCmd.INIT_CACHE:
				initDiskCache();
				break;
			case CacheCmd.CLEAR_CACHE:
				clearDiskCache();
				break;
			case CacheCmd.FLUSH_CACHE:
				flushDiskCache();
				break;
			case CacheCmd.CLOSE_CACHE:
				closeDiskCache();
				break;
			}
			return null;
		}
	}

	void initDiskCache()
	{
		Log.d(TAG, "initDiskCache");

		synchronized (mDiskCacheLock)
		{
			if (mDiskLruCache == null || mDiskLruCache.isClosed())
			{
				File diskCacheDir = getDiskCacheDir(mContext);
				if (diskCacheDir != null)
				{
					if (!diskCacheDir.exists())
					{
						diskCacheDir.mkdirs();
					}
					// The cache is opened only when the volume has more free space than the
					// budget, for example 2097152 bytes for setSize(8) through ImageCacheManager.
					// Otherwise mDiskLruCache stays null.
					if (getUsableSpace(diskCacheDir) > mDiskCacheSize)
					{
						try
						{
							// Opens with app version 1 and one value per entry; mDiskCacheSize is
							// the byte limit that DiskLruCache trims to.
							mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, mDiskCacheSize);
							Log.d(TAG, "DiskCache init: success : " + mDiskCacheSize);
						}
						catch (IOException e)
						{
							Log.e(TAG, "DiskCache init: " + e);
						}
					}
				}
			}
			// Cleared whether or not the open succeeded, so waiting callers resume and then find
			// either an open cache or null.
			mDiskCacheStarting = false;
			mDiskCacheLock.notifyAll();
		}
	}

	void clearDiskCache()
	{
		Log.d(TAG, "clearDiskCache");
		synchronized (mDiskCacheLock)
		{
			// Set before deleting so that get and remove block until the init task queued below
			// has run. That task cannot enter initDiskCache until this method releases the lock.
			mDiskCacheStarting = true;
			if (mDiskLruCache != null && !mDiskLruCache.isClosed())
			{
				try
				{
					mDiskLruCache.delete();
					Log.d(TAG, "DiskCache clear: success");
				}
				catch (IOException e)
				{
					Log.e(TAG, "DiskCache clear: " + e);
				}
				mDiskLruCache = null;
				// Queues a fresh DiskCacheAsyncTask, which reopens an empty cache in the same
				// directory.
				initCache();
			}
		}
	}

	void flushDiskCache()
	{
		Log.d(TAG, "flushDiskCache");
		synchronized (mDiskCacheLock)
		{
			if (mDiskLruCache != null)
			{
				try
				{
					mDiskLruCache.flush();
					Log.d(TAG, "DiskCache flush: success");
				}
				catch (IOException e)
				{
					Log.e(TAG, "DiskCache flush: " + e);
				}
			}
		}
	}

	void closeDiskCache()
	{
		Log.d(TAG, "closeDiskCache");

		synchronized (mDiskCacheLock)
		{
			if (mDiskLruCache != null)
			{
				try
				{
					if (!mDiskLruCache.isClosed())
					{
						mDiskLruCache.close();
						// Nulling the field makes later add, get and remove calls skip the cache
						// until initDiskCache opens it again.
						mDiskLruCache = null;
						Log.d(TAG, "DiskCache close: success");
					}
				}
				catch (IOException e)
				{
					Log.e(TAG, "DiskCache close: " + e);
				}
			}
		}
	}
}
