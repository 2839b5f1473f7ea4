/*
 * Static helper that binds a native ad for key 9 to a caller-supplied view, loading a new ad when
 * needed, and releases it again. The static firstShow flag means only the first showAd call in the
 * process can skip the request and reuse a cached, unexpired ad.
 */
package com.melnetor.ads.nativead;

import android.app.Activity;
import android.view.View;

import com.melnetor.ads.AdManager;
import com.melnetor.common.R;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.nativead.NativeAd3;

public class NativeAdHelper {

    private static boolean firstShow = true;

    public static void showAd(Activity activity, View adView, AdManager.AdListener2 listener) {
        NativeAd3 nativeAd = new NativeAd3.NativeAdBuilder(adView).setActivity(activity)
                .setTitleViewId(R.id.native_title).setIconViewId(R.id.native_icon)
                .setCoverImageViewId(R.id.native_coverImage).setDescriptionViewId(R.id.native_description)
                .setActionViewId(R.id.native_titleForAdButton)
                .setAdChoicesViewId(R.id.fb_adchoicesrootview)
                .build();

        // Sets two drawables on the AdSdk singleton before any loading, on every showAd call.
        AdSdk.getInstance().setAdCounts(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);
        // Reload unless this is the first show and a valid ad is already cached
        if(!firstShow || !AdManager.isAdLoaded(9) || AdManager.isAdExpired(9)){
            AdManager.loadAd(activity, 9);
        }
        AdManager.bindAd(9, nativeAd, listener);
        // From here on, every later call requests a new ad before binding.
        firstShow = false;
    }

    public static void release() {
        AdManager.destroyAd(9);
    }
}
