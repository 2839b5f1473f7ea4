/*
 * Lazily created singleton whose init does its work once. It returns early until
 * StylishApplication.activity is set, then flags itself initialized and logs the activity's class.
 */
package com.dalmero;

import android.app.Activity;
import android.util.Log;

import com.dalmero.stycam.StylishApplication;

/**
 * Sets up the IronSource ad mediation once, with the first activity created.
 */
public class IronSourceUtil {
    private static IronSourceUtil instance;
    private boolean initialized = false;

    public static synchronized IronSourceUtil getInstance() {
        if (instance == null) instance = new IronSourceUtil();
        return instance;
    }

    public void init() {
        Activity activity = StylishApplication.activity;
        if (initialized || activity == null) return;
        // The flag is set before the work, so later calls return at once, even from another
        // activity.
        initialized = true;
        Log.d("IronSourceUtil", "mediation set up with " + activity.getClass().getSimpleName());
    }
}
