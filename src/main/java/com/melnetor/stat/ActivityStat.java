/*
 * Forwards named events unchanged to Analytics.onEvent, together with the caller's context.
 */
package com.melnetor.stat;

import android.content.Context;

import com.melnetor.analytics.Analytics;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class ActivityStat {

    public static void onEvent(Context context, String event) {
        Analytics.onEvent(context, event);
    }
}
