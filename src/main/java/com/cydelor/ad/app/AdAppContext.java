/*
 * Process-wide static slot for a context; getContext returns null until setContext has run.
 */
package com.cydelor.ad.app;

import android.content.Context;

/**
 * Holds the application context for the ad SDK.
 */
public class AdAppContext {
    private static Context context = null;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
