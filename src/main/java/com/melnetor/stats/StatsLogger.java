/*
 * Forwards a named event and the caller's context to Analytics, with no parameters.
 */
package com.melnetor.stats;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class StatsLogger {

    public static void logEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }
}
