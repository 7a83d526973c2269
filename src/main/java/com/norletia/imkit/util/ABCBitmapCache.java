package com.norletia.imkit.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps (e.g. video thumbnails) by key, using an eighth of the app's memory;
 * the least recently used ones are dropped first.
 */
public class ABCBitmapCache {

    private final LruCache<String, Bitmap> cache;

    private ABCBitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    static class InstanceHolder {
        static final ABCBitmapCache INSTANCE = new ABCBitmapCache();
    }

    public static ABCBitmapCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The cached bitmap, or null (also for a null key).
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : cache.get(key);
    }

    /**
     * A null key or bitmap is not cached.
     */
    public void setBitmapCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
