/*
 * Null-tolerant helpers: a null context gives a null package name, and isNotEmpty is false both
 * for null and for a zero-length string.
 */
package com.pridefen.ads.utils;

import android.content.Context;

public final class Utils {
    public static String getAppPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
