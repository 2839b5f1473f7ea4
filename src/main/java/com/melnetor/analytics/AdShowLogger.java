/*
 * Forwards a bare event name to Analytics.onEvent, where it is dropped unless analytics is
 * enabled.
 */
package com.melnetor.analytics;

import android.content.Context;

/**
 * Event logging entry point of this part of the app; reports through {@link Analytics}.
 */
public class AdShowLogger {

    public static void log(Context context, String event) {
        Analytics.onEvent(context, event);
    }
}
