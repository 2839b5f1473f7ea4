/*
 * Stores the display width and height in pixels when init is called; the getters return 0 until
 * then.
 */
package com.melnetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device, read once at application start.
 */
public class DisplayUtil {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values reflect the orientation at the time of init and are not refreshed until init
        // runs again.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
