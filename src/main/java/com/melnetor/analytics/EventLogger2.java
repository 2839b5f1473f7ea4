/*
 * Forwards to Analytics: logEvent and the two-argument onEvent log a bare event, and the other
 * onEvent adds one key/value pair.
 */
package com.melnetor.analytics;

import android.content.Context;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class EventLogger2 {

    public static void logEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    public static void onEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }
}
