/*
 * Reads and writes boolean switches in one private preferences file, keyed by strings the caller
 * passes; FEATURE_KEY is one such key.
 */
package com.melnetor.feature;

import android.content.Context;

/**
 * Feature switches kept in the "feature_check" preferences, off unless set.
 */
public class FeatureCheck {
    /** Takes the "filters/art" category out of the camera's filters. */
    public static final String FEATURE_KEY = "hide_art_filters";

    public static boolean isEnabled(Context context, String key) {
        return context.getSharedPreferences("feature_check", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setEnabled(Context context, String key, boolean enabled) {
        // apply() saves in the background, but the in-memory preferences already hold the new
        // value for isEnabled.
        context.getSharedPreferences("feature_check", Context.MODE_PRIVATE).edit().putBoolean(key, enabled).apply();
    }
}
