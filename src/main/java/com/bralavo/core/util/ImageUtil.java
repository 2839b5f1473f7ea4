/*
 * Reads the display width in pixels from the context's resources.
 */
package com.bralavo.core.util;

import android.content.Context;

public class ImageUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
