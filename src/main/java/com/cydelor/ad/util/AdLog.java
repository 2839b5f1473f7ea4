/*
 * Static logger that writes everything under one tag. The debug and print methods depend on the
 * shared debug flag, which setDebug and setEnabled both set, while error and assertTrue always
 * write. Messages pass through format before they are logged.
 */
package com.cydelor.ad.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Log of the ad SDK. Debug output is written only while {@link #debug} is on; errors always are.
 */
public class AdLog {
    private static final String TAG = "AdSdk";

    /**
     * Public and static, so any code may switch it directly; while it is false, debug, log and
     * print stay silent.
     */
    public static boolean debug = false;

    public static void setDebug(boolean isOpen) {
        debug = isOpen;
    }

    public static void setEnabled(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String fmt, Object... args) {
        if (debug) {
            Log.d(TAG, format(fmt, args));
        }
    }

    public static void log(String fmt, Object... args) {
        debug(fmt, args);
    }

    public static void print(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void print(String msg, Object obj) {
        if (debug) {
            Log.i(TAG, msg + " : " + obj);
        }
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            // Logs the caller's stack trace without throwing, so execution goes on after a failed
            // check.
            Log.e(TAG, "assert failed", new Throwable());
        }
    }

    private static String format(String fmt, Object... args) {
        // With no arguments the text is logged as it is, so a lone "%" in a plain message is never
        // read as a format.
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            // A message with a bad specifier, e.g. "%d" given a String, is logged unformatted
            // instead of throwing.
            return fmt;
        }
    }
}
