/*
 * Keeps one process-wide context, replaced on every set call; get returns null until
 * setGlobalAppContext has run.
 */
package com.pridefen.ads.utils;

import android.content.Context;

/**
 * The application context the SDK was started with.
 */
public final class ContextHolder {
    private static Context globalAppContext;

    public static void setGlobalAppContext(Context context) {
        // The application context is preferred so an Activity passed in is not held; the argument
        // itself must not be null.
        globalAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getGlobalAppContext() {
        return globalAppContext;
    }
}
