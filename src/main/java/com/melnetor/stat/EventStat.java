/*
 * Forwards events to Analytics under several method names, with or without a parameter map.
 */
package com.melnetor.stat;

import android.content.Context;

import com.melnetor.analytics.Analytics;

import java.util.Map;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class EventStat {

    /**
     * logEvent and the two-argument onEvent make the same call, with no parameters.
     */
    public static void logEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    /**
     * logEventWithMap, logEventWithParams and the three-argument onEvent make the same call.
     */
    public static void logEventWithMap(Context context, String event, Map<String, String> params) {
        Analytics.onEvent(context, event, params);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        Analytics.onEvent(context, event, params);
    }

    public static void onEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Analytics.onEvent(context, event, params);
    }
}
