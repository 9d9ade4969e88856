package com.sec.android.app.ocr4.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Process-wide holder of one memory cache and one disk cache. The int cacheType picks between
 * them.
 */
public class ImageCacheManager
{
	public interface MemoryCacheType
	{
		static final int Image = 0x00;

		static final int Color = Image + 0x01;
	}

	private static volatile ImageCacheManager sImageCacheManager = null;

	// Memory cache hold processed image
	private ImageCache mMemCache = new ImageCache();

	// Disk cache hold raw Image
	static boolean isDiskCacheEabled = true;
	private ImageDiskCache mDiskCache = new ImageDiskCache();

	private Context mContext;

	private ImageCacheManager()
	{
	}

	public static ImageCacheManager getInstance()
	{
		if (sImageCacheManager == null)
		{
			synchronized (ImageCacheManager.class)
			{
				if (sImageCacheManager == null)
					sImageCacheManager = new ImageCacheManager();
			}
		}
		return sImageCacheManager;
	}

	/**
	 * Calling this with null throws. The application context is kept so no activity outlives its
	 * screen through the singleton.
	 */
	public ImageCacheManager setContext(Context context)
	{
		// Note: do not keep an activity context in the cache
		mContext = context.getApplicationContext();
		return this;
	}

	/**
	 * setContext must come first, because the disk cache init task reads the context. Both caches
	 * get the same budget: the memory cache takes 1024 * size / 4 kilobytes, and the disk cache the
	 * same in bytes for DiskLruCache.open.
	 */
	public ImageCacheManager setSize(int size)
	{
		if (mMemCache != null)
		{
			mMemCache.setSize(size).initCache();
		}
		if (isDiskCacheEabled && mDiskCache != null)
		{
			mDiskCache.setContext(mContext).setSize(1024 * 1024 * size / 4).initCache();
		}
		return this;
	}

	public void addBitmapToCache(String key, Bitmap value, int cacheType)
	{
		if (key != null)
		{
			// Image selects the memory cache. Any other value, Color included, selects the disk
			// cache.
			ImageLoader.Cache cache = cacheType == MemoryCacheType.Image ? mMemCache : mDiskCache;
			if (cache != null)
			{
				cache.addToCache(key, value);
			}
		}
	}

	public Bitmap getBitmapFromCache(String key, int cacheType)
	{
		Bitmap ret = null;
		if (key != null)
		{
			ImageLoader.Cache cache = cacheType == MemoryCacheType.Image ? mMemCache : mDiskCache;
			if (cache != null)
			{
				ret = (Bitmap) cache.getFromCache(key);
			}
		}
		return ret;
	}

	public void removeBitmapFromCache(String key, int cacheType)
	{
		if (key != null)
		{
			ImageLoader.Cache cache = cacheType == MemoryCacheType.Image ? mMemCache : mDiskCache;
			if (cache != null)
			{
				cache.removeFromCache(key);
			}
		}
	}

	public void clearCache(int cacheType)
	{
		ImageLoader.Cache cache = cacheType == MemoryCacheType.Image ? mMemCache : mDiskCache;

		if (cache != null)
		{
			cache.clearCache();
		}
	}

	/**
	 * Only the disk cache is closed; a memory cacheType is ignored.
	 */
	public void closeCache(int cacheType)
	{
		if (isDiskCacheEabled && cacheType != MemoryCacheType.Image)
		{
			if (mDiskCache != null)
			{
				mDiskCache.close();
			}
		}
	}
}
