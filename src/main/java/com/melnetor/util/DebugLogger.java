/*
 * Writes lines at debug level and measures durations by storing a start time per name in a shared
 * map until the matching end removes it. The start/stop aliases use the same map.
 */
package com.melnetor.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Debug log lines and named timings (begin/end) written to the log.
 */
public class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static final Map<String, Long> timings = new HashMap<String, Long>();

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String format, Object... args) {
        // Locale.US keeps numbers in the formatted output the same whatever the device language.
        Log.d(tag, String.format(Locale.US, format, args));
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void begin(String name) {
        synchronized (timings) {
            // Beginning a name again replaces its earlier start time.
            timings.put(name, SystemClock.elapsedRealtime());
        }
    }

    public static void end(String name) {
        Long start;
        synchronized (timings) {
            // Removing the entry makes each begin pair with one end. An end without a begin logs
            // nothing.
            start = timings.remove(name);
        }
        // Logging happens outside the lock.
        if (start != null) Log.d(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void start(String name) {
        begin(name);
    }

    public static void stop(String name) {
        end(name);
    }

    public static void startTiming(String name) {
        begin(name);
    }

    public static void stopTiming(String name) {
        end(name);
    }
}
