/*
 * Holds two process-wide drawable ids that are painted into ad ImageViews as placeholders; setType
 * stores the cover one and setCount stores the icon one.
 */
package com.cydelor.ad;

import android.widget.ImageView;

/**
 * Placeholder drawables shown in ad image views until the ad's own image has loaded. Set once for
 * the process through {@link AdSdk#setAdCounts(int, int)}.
 */
public class AdCounter {
    /** drawable for cover images, 0 for none */
    private static int coverRes = 0;
    /** drawable for icons, 0 for none */
    private static int iconRes = 0;

    public static void setType(int drawableRes) {
        coverRes = drawableRes;
    }

    public static void setCount(int drawableRes) {
        iconRes = drawableRes;
    }

    public static void prepareIcon(ImageView view) {
        // A null view, or an id still at 0, leaves the view as it is.
        if (view != null && iconRes != 0) {
            view.setImageResource(iconRes);
        }
    }

    public static void prepareCover(ImageView view) {
        if (view != null && coverRes != 0) {
            view.setImageResource(coverRes);
        }
    }

    /**
     * Same as prepareCover: only the cover placeholder is applied.
     */
    public static void track(ImageView view) {
        prepareCover(view);
    }
}
