/*
 * Thin wrappers: assertTrue hands its condition to CommonUtil.requireTrue, and logFormat formats
 * with the US locale and logs the result at warning level.
 */
package com.melnetor.util;

import android.util.Log;

import java.util.Locale;

/**
 * Formatted log lines and the assertion used by message handlers.
 */
public class LogUtil {

    public static void assertTrue(boolean condition) {
        CommonUtil.requireTrue(condition);
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }
}
