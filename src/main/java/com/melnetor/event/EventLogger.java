/*
 * Forwards an event name unchanged to Analytics. EVENT_KEY is a public, non-final name that
 * callers can pass as that event.
 */
package com.melnetor.event;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Logs the use of an event's resources (a filter of an event package picked in the shop).
 */
public class EventLogger {
    public static String EVENT_KEY = "event_filter_use";

    public static void logEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }
}
