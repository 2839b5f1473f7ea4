/*
 * Forwards an event with one key-value parameter to Analytics, along with the caller's context.
 */
package com.melnetor.statistics;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class ParamLogger {

    public static void onEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }
}
