/*
 * Forwards an event with one key-value parameter to Analytics, keeping the caller's context.
 */
package com.melnetor.stat;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class StatLogger {

    public static void logEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }
}
