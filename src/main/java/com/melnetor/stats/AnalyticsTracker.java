/*
 * Logs events without a context: init hands a context to Analytics once, and the tracking methods
 * pass null in the context position.
 */
package com.melnetor.stats;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class AnalyticsTracker {

    public static void init(Context context) {
        Analytics.init(context);
    }

    public static void onEvent(String event, String key, String value) {
        // onEvent and the three-argument track make the same call.
        Analytics.onEvent(null, event, key, value);
    }

    public static void track(String event) {
        Analytics.onEvent(null, event);
    }

    public static void track(String event, String key, String value) {
        Analytics.onEvent(null, event, key, value);
    }
}
