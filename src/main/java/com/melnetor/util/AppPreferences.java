/*
 * Holds one process-wide SharedPreferences handle for the "app_preferences" file and writes
 * boolean flags to it in the background with apply.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags of the camera screen, kept in the "app_preferences" preferences.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // The application context is kept, so the singleton never holds an Activity. Only the
        // first getInstance call's context is used; later contexts are ignored.
        prefs = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) instance = new AppPreferences(context);
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

}
