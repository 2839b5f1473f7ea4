/*
 * Offers several names for the same three operations: start, startTimer and startTiming all call
 * Analytics.startTimer, the end and stop methods call Analytics.stopTimer, and the event methods
 * forward to Analytics.onEvent. A timer must be started under an event name before the matching
 * end call, or that end reports nothing.
 */
package com.melnetor.analytics;

import android.content.Context;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class DurationTracker {

    public static void start(String event) {
        Analytics.startTimer(event);
    }

    public static void startTimer(String event) {
        Analytics.startTimer(event);
    }

    public static void startTiming(String event) {
        Analytics.startTimer(event);
    }

    public static void end(Context context, String event) {
        Analytics.stopTimer(context, event);
    }

    public static void endTiming(Context context, String event) {
        Analytics.stopTimer(context, event);
    }

    public static void stopTimer(Context context, String event) {
        Analytics.stopTimer(context, event);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }

    public static void onEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        Analytics.onEvent(context, event, key, value);
    }
}
