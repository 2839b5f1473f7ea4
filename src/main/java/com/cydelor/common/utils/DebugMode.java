/*
 * Global flag that gates debug logging: log writes at debug level only while the flag is on. It is
 * separate from AdLog's own flag.
 */
package com.cydelor.common.utils;

import android.util.Log;

/**
 * Switch for the debug output of the app's libraries.
 */
public class DebugMode {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }
}
