/*
 * Every overload ends in Toast.makeText, and each quietly does nothing for a null context, a null
 * text or resource id 0. showToast and the one-argument resource form use the short duration.
 */
package com.melnetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from a string or a string resource.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, Toast.LENGTH_SHORT, resId);
    }

    public static void show(Context context, String text) {
        if (context == null || text == null) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int duration, int resId) {
        // 0 is never a valid resource id, so it is skipped instead of being passed to makeText.
        if (context == null || resId == 0) return;
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
