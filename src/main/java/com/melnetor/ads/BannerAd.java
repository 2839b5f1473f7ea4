/*
 * Creates a banner AdView inside the given container and drives the container's visibility from
 * the ad callbacks: visible once a banner loads, gone on error. The load is posted to the handler
 * so it starts after the constructor returns, and destroy releases the view and detaches it.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdEventListener;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.bannerad.BannerSize;

/**
 * A 50 dp banner ad in the given container, which is shown once a banner has loaded.
 */
public class BannerAd {
    /** slot of the collage gallery's top banner */
    private static final int SLOT_ID = 107;

    private final RelativeLayout container;
    private AdView adView;

    public BannerAd(Activity activity, Handler handler, RelativeLayout container) {
        this.container = container;
        // With no container nothing is created or posted and adView stays null, so a later destroy
        // does nothing.
        if (container == null) {
            return;
        }
        adView = new AdView(activity, SLOT_ID, BannerSize.SMALL);
        adView.setAdListener(new AdEventListener() {
            @Override
            public void onLoaded(Ad2 ad) {
                BannerAd.this.container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked(Ad2 ad) {
            }

            @Override
            public void onShow(Ad2 ad) {
            }

            @Override
            public void onError(AdError2 error) {
                BannerAd.this.container.setVisibility(View.GONE);
            }
        });
        container.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the load when destroy ran before this posted task.
                if (adView != null) {
                    adView.load();
                }
            }
        });
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            container.removeView(adView);
            // Cleared so a second destroy call does nothing.
            adView = null;
        }
    }
}
