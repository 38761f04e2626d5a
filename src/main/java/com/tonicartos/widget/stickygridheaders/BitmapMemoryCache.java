package com.tonicartos.widget.stickygridheaders;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of downloaded images by key, limited to an eighth of the heap.
 */
public class BitmapMemoryCache {
    private LruCache<String, Bitmap> mMemoryCache;

    public BitmapMemoryCache() {
        int iCacheSizeKB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(iCacheSizeKB) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * A failed download (null bitmap) is not stored, and an image already cached is kept.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
