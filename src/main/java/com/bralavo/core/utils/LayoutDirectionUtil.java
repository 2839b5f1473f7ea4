/*
 * Tells whether the default locale lays text out right to left, as Arabic or Hebrew do.
 */
package com.bralavo.core.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutDirectionUtil {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
