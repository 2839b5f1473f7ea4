/*
 * Keeps one shared key-to-Bitmap map for the whole process; get and put both lock the instance, so
 * threads can use it together, and this class never removes an entry.
 */
package com.cydelor.shop.local;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of shop thumbnails by key.
 */
public class ResourceCache {
    private static final ResourceCache instance = new ResourceCache();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static ResourceCache getInstance() {
        return instance;
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public synchronized Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }
}
