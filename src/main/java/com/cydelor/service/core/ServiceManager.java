/*
 * Process-wide singleton holding the application context given to init; getContext returns null
 * until init has run.
 */
package com.cydelor.service.core;

import android.content.Context;

/**
 * Holds the application context for the app's server clients.
 */
public class ServiceManager {
    private static ServiceManager instance;
    private Context context;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) instance = new ServiceManager();
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the one passed in, so an activity passed
        // here is not held.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
