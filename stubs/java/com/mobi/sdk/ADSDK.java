/* Stand-in for the Altamob SDK (com.mobi.sdk): start-up. */
package com.mobi.sdk;

import android.content.Context;

public class ADSDK {
    private static ADSDK instance;
    private final Context context;
    private boolean initialized = false;

    private ADSDK(Context context) {
        this.context = context;
    }

    public static synchronized ADSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ADSDK(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
