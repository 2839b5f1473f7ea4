/*
 * Forwards events to Analytics in three forms: name only, name with a parameter map, and name with
 * one key-value pair.
 */
package com.melnetor.stats;

import android.content.Context;

import com.melnetor.analytics.Analytics;

import java.util.Map;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class DetailStats {

    /**
     * logEvent and onEvent with two arguments make the same call.
     */
    public static void logEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    /**
     * logEvent, onEvent and recordEvent with a map are interchangeable.
     */
    public static void logEvent(Context context, String event, Map<String, String> params) {
        Analytics.onEvent(context, event, params);
    }

    public static void onEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Analytics.onEvent(context, event, params);
    }

    /**
     * The single-pair form, for callers without a map.
     */
    public static void onEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }

    public static void recordEvent(Context context, String event, Map<String, String> params) {
        Analytics.onEvent(context, event, params);
    }
}
