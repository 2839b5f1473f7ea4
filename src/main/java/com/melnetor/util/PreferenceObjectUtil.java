/*
 * saveObject serializes with Gson under the key, and getObject deserializes into the requested
 * class. Saving null clears the key, so getObject then returns null.
 */
package com.melnetor.util;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Stores objects as JSON in the "config_pref" preferences.
 */
public class PreferenceObjectUtil {
    private static final String PREFS = "config_pref";

    public static void saveObject(Context context, String key, Object object) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, object == null ? null : new Gson().toJson(object)).apply();
    }

    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
