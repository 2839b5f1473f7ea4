/*
 * Wraps android.util.Log behind DebugConfig.logEnabled, which is read on every call so logging can
 * be switched at run time. The methods without a tag argument use the fixed tag.
 */
package com.pridefen.ads.utils;

import android.util.Log;

import com.pridefen.ads.config.DebugConfig;

/**
 * Log of the CT SDK, written only while DebugConfig.logEnabled is on.
 */
public final class YeLog {
    private static final String TAG = "CTService";

    public static void i(String tag, String msg) {
        if (DebugConfig.logEnabled) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        if (DebugConfig.logEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void dp(String format, Object[] args) {
        if (DebugConfig.logEnabled) {
            // String.format runs only while logging is on, so disabled logging costs no
            // formatting; a format that does not match args throws here.
            Log.d(TAG, String.format(format, args));
        }
    }
}
