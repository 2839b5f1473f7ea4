/*
 * markUsed sets the key to true with apply; nothing here reads or clears the flag.
 */
package com.melnetor.util;

import android.content.Context;

/**
 * Remembers which sticker features the user has used, in the "stamp_cache" preferences.
 */
public class StampCache {
    public static void markUsed(Context context, String key) {
        context.getSharedPreferences("stamp_cache", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
