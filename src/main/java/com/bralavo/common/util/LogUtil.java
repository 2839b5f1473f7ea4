/*
 * Debug logging; a null message is logged as the text null.
 */
package com.bralavo.common.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
