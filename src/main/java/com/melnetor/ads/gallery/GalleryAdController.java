/*
 * Builds a native-ad view for the gallery's first item, binds it to ad key 106 through AdManager,
 * and keeps it hidden until an ad arrives. The constructor inflates the layout and calls loadAd
 * unless isVipAdsEnabled returns true. loadAd maps the layout's view ids into a NativeAd3,
 * requests a new ad when needed, and registers a listener that reveals the view with a slide-up
 * animation and logs clicks. The static firstLoad flag is shared by every instance, so only the
 * first loadAd in the process can skip the request and use a cached ad.
 */
package com.melnetor.ads.gallery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.analytics.CountEventLogger;
import com.melnetor.analytics.EventLogger2;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.cydelor.ad.nativead.NativeAd3;

public class GalleryAdController {
    private Activity activity;
    private View adView = null;
    private View animContainer = null;

    /**
     * Static, so it is shared across all controllers; loadAd clears it and nothing here sets it
     * back.
     */
    private static boolean firstLoad = true;

    public GalleryAdController(Activity activity) {
        this.activity = activity;
        adView = LayoutInflater.from(this.activity).inflate(R.layout.gallery_first_item_ads, null);
        animContainer = adView.findViewById(R.id.anim_container);
        // Stays GONE until onAdLoaded fires, so an empty slot takes no space.
        adView.setVisibility(View.GONE);
        if (AppSettings.instance().isVipAdsEnabled()) {
        } else { loadAd(); }
    }

    private void loadAd() {
        NativeAd3 nativeAd3 = new NativeAd3.NativeAdBuilder(adView).setTitleViewId(R.id.title).setIconViewId(R.id.image).setDescriptionViewId(R.id.description).setActionViewId(com.melnetor.makeup.R.id.action).setAdChoicesViewId(R.id.adchoice_container).build();
        // Reload unless this is the first load and a valid ad is already cached
        if(!firstLoad || !AdManager.isAdLoaded(106) || AdManager.isAdExpired(106)){
            AdManager.loadAd(activity, 106);
        }
        // bindAd runs on every call, including when no new load was requested above.
        AdManager.bindAd(106, nativeAd3, new AdManager.AdListener2() {
            @Override
            public void onAdLoaded() {
                // Posted with runOnUiThread because views may only be changed on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility(View.VISIBLE);
                        playShowAnimation();
                    }
                });
            }

            @Override
            public void onAdClicked() {
                EventLogger2.onEvent(activity.getApplicationContext(), "gallery_ad_banner_click");
                CountEventLogger.onEvent(activity.getApplicationContext(), "gallery_camerabutton_ad_click");
            }
        });

        // Cleared after the first call, so every later loadAd from any instance requests a new ad.
        firstLoad = false;
    }

    private void playShowAnimation() {
        CountEventLogger.onEvent(activity.getApplicationContext(), "gallery_camerabutton_ad_show");
        if (animContainer != null) {
            // Slides animContainer from 200 dp below its resting place up to 0 over 500 ms; at
            // density 2.0 it starts 400 px down.
            PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dpToPx(activity, 200),
                    0);
            ObjectAnimator.ofPropertyValuesHolder(animContainer, translation).setDuration(500).start();
        }
    }

    public View getAdView() {
        // A view can have only one parent, so if it already sits in a RelativeLayout, all of that
        // parent's children are removed before the view is returned for reuse.
        if (adView.getParent() != null && adView.getParent() instanceof RelativeLayout) {
            ((RelativeLayout) adView.getParent()).removeAllViews();
        }
        return adView;
    }

    public void destroy() {
        AdManager.destroyAd(106);
    }

}
