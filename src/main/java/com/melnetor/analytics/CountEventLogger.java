/*
 * Forwards single events and one key/value events to Analytics unchanged; whether and how they are
 * logged is decided there.
 */
package com.melnetor.analytics;

import android.content.Context;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class CountEventLogger {

    public static void logEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }

    public static void onEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }
}
