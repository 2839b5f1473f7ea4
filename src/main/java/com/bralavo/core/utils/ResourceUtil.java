/*
 * Finds resource ids by name in the app's own package and converts dp to pixels.
 */
package com.bralavo.core.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class of its own.
 */
public class ResourceUtil {
    /**
     * @return the id of the resource, or 0 when there is none
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px.
     */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
