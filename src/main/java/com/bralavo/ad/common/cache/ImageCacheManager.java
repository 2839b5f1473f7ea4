/*
 * Keeps one process-wide LruCache of bitmaps keyed by url and sized in kilobytes. A set of
 * registered activities decides whether clear may empty it, so each screen should register when
 * shown and unregister when done, or clear never evicts.
 */
package com.bralavo.ad.common.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.bralavo.common.core.SdkCore;

import java.util.HashSet;
import java.util.Set;

/**
 * Memory cache of the app wall's images, an eighth of the heap, kept while a registered screen is
 * open.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;

    private final LruCache<String, Bitmap> cache;
    private final Set<Activity> activities = new HashSet<>();

    private ImageCacheManager() {
        // Example: a 256 MB heap limit is 262144 KB, and an eighth of that is 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in kilobytes to match the cache's limit; a bitmap under 1 KB counts as
                // 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        // Every call hands the context to SdkCore; only the first call creates the cache.
        SdkCore.getInstance().attach(context);
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public synchronized void register(Activity activity) {
        activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Empties the cache once no registered screen is open.
     */
    public synchronized void clear() {
        if (activities.isEmpty()) {
            cache.evictAll();
        }
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
