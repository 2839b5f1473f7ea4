/*
 * Records a named event without parameters by forwarding it and the context to Analytics.
 */
package com.melnetor.statistics;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class StatisticsUtil {

    public static void recordEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }
}
