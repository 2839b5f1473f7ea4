/*
 * Pluggable sink for ad statistics, with a ready implementation that forwards to the analytics
 * library.
 */
package com.cydelor.ad;

import android.content.Context;

import java.util.Map;

/**
 * Receives the per-level ad statistics that AdSdk.reportEvent hands on.
 */
public interface EventReporter {
    /**
     * Hands the statistics to the app's analytics.
     */
    EventReporter ANALYTICS = new EventReporter() {
        @Override
        public void report(Context context, String key, Map<String, String> params) {
            // Fully qualified because the library class has the same simple name as this
            // interface.
            com.melnetor.stat.EventReporter.onEvent(context, key, params);
        }
    };

    void report(Context context, String key, Map<String, String> params);
}
