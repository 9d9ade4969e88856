/*
 * Groups the contracts shared by image-loading code: a check for whether a layout animation is
 * running, string keys for decoded and processed images, codes selecting memory or disk caching,
 * and the operations a cache must provide.
 */
package com.sec.android.app.ocr4.util;

public interface ImageLoader {
    public interface AnimationChecker {
        public boolean isLayoutOnAnimation();
    }

    public interface CacheKey {
        public static final String KEY_CACHE_DECODED_IMG = "KEY_CACHE_DECODED_IMG";
        public static final String KEY_CACHE_PROCESSED_IMG = "KEY_CACHE_PROCESSED_IMG";
    }

    public interface CacheType {
        public static final int Memory = 0x0;
        public static final int Disk = 0x1;
    }

    public interface Cache {
        public void clearCache();
        public void initCache();
        public void addToCache(String key, Object img);
        public Object getFromCache(String key);
        public void removeFromCache(String key);
    }
}
