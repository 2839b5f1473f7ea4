/*
 * Keeps the ad entry's placement override in a static field. onCreate loads it from preferences,
 * LoadEnterAdUtil clears it, and setNativeAdId applies a given placement to a native ad.
 */
package com.dalmero;

import com.facebook.ads.NativeAd;

/**
 * Start-up settings of the app's ad entry.
 */
public class InitUtils {
    /**
     * Placement id that Facebook native ads load instead of their configured one; empty for none.
     */
    public static String enterId = "";

    public static void setNativeAdId(NativeAd nativeAd, String placementId) {
        nativeAd.setPlacementId(placementId);
    }

    /**
     * Start-up of the app's ad entry: the placement override is kept in the "config_pref"
     * preferences under "enter_ad_id".
     */
    public static void onCreate(android.app.Application application) {
        // A missing key leaves an empty string.
        enterId = application.getSharedPreferences("config_pref", android.content.Context.MODE_PRIVATE)
                .getString("enter_ad_id", "");
    }
}
