package com.sec.android.app.ocr4.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

public class ImageCache implements ImageLoader.Cache
{
	private static final String TAG = ImageCache.class.getSimpleName();

	// Memory cache size
	private int mCacheSize;

	private LruCache<String, Bitmap> mMemoryCache = null;

	/**
	 * size is scaled to 1024 * size / 4 kilobytes, so 8 gives 2048. A size of 2097152 or more
	 * overflows int. This must be called before initCache.
	 */
	public ImageCache setSize(int size)
	{
		mCacheSize = 1024 * size / 4;
		return this;
	}

	@Override
	public void initCache()
	{
		// Only the first call builds the cache, so a later setSize does not resize it.
		if (mMemoryCache == null)
		{
			mMemoryCache = new LruCache<String, Bitmap>(mCacheSize)
			{
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					// The cache size will be measured in kilobytes rather than
					// number of items.
					int bitmapSize = getBitmapSize(bitmap) / 1024;
					// Bitmaps under 1 KB count as 1 so that every entry still uses part of the
					// capacity.
					return bitmapSize == 0 ? 1 : bitmapSize;
				}

				int getBitmapSize(Bitmap bitmap)
				{
					return bitmap.getAllocationByteCount();
				}
			};
		}
	}

	@Override
	public void addToCache(String key, Object value)
	{
		if (key != null && value != null && mMemoryCache != null)
		{
			mMemoryCache.put(key, (Bitmap) value);
		}
	}

	@Override
	public Bitmap getFromCache(String key)
	{
		Bitmap ret = null;
		if (mMemoryCache != null)
		{
			ret = mMemoryCache.get(key);
		}
		return ret;
	}

	@Override
	public void removeFromCache(String key)
	{
		if (mMemoryCache != null)
		{
			mMemoryCache.remove(key);
		}
	}

	@Override
	public void clearCache()
	{
		if (mMemoryCache != null)
		{
			try
			{
				mMemoryCache.evictAll();
			}
			catch (IllegalStateException ise)
			{
				Log.e(TAG, "cache.evicAll() : " + ise);
			}
			Log.d(TAG, "Memory cache clear");
		}
	}
}
