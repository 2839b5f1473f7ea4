/*
 * Each instance holds one scrolling flag for one hint. logEvent updates the flag and writes a
 * debug line, and isScrolling reads it. create returns a fresh instance on every call, so no state
 * is shared between hints.
 */
package com.melnetor.util;

import android.content.Context;
import android.util.Log;

/**
 * Keeps whether a list is being scrolled for a hint (such as the filter list's arrows), so a hint
 * is not shown again while that scroll runs. logEvent records the state under the hint's name.
 */
public class ScrollHelper {
    private final Context context;
    private boolean scrolling = false;

    private ScrollHelper(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScrollHelper create(Context context) {
        return new ScrollHelper(context);
    }

    public void logEvent(String name, boolean scrolling) {
        this.scrolling = scrolling;
        Log.d("ScrollHelper", name + " scrolling=" + scrolling);
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
