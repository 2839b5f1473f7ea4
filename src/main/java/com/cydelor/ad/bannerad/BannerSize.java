/*
 * Maps four abstract banner sizes to the fixed size constants of the Google Mobile Ads and
 * Audience Network SDKs. Only SMART on Audience Network is chosen per device.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Banner height, translated to the size type of each network.
 */
public enum BannerSize {
    SMART, SMALL, MEDIUM, LARGE;

    public com.google.android.gms.ads.AdSize toAdMobSize() {
        // SMART falls to the default branch, the smart banner.
        switch (this) {
            case SMALL:
                return com.google.android.gms.ads.AdSize.BANNER;
            case MEDIUM:
                return com.google.android.gms.ads.AdSize.LARGE_BANNER;
            case LARGE:
                return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
            default:
                return com.google.android.gms.ads.AdSize.SMART_BANNER;
        }
    }

    /**
     * SMART is 50 dp high on phones and 90 dp on tablets.
     */
    public com.facebook.ads.AdSize toFacebookSize(Context context) {
        switch (this) {
            case SMALL:
                return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            case MEDIUM:
                return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            case LARGE:
                return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
            default:
                // Because the masked value is compared with >=, both large and xlarge screen
                // classes count as tablets, while small and normal screens get the 50 dp banner.
                boolean tablet = (context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                return tablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
    }
}
