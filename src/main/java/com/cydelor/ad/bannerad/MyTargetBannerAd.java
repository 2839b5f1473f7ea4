/*
 * Wraps a myTarget banner view behind BannerAdBase. loadAd builds a fresh view, and the SDK
 * callbacks forward load, no-fill and click events to the shared listener. getView hands that view
 * to whatever container will show it. The loaded flag is the only readiness state: it is cleared
 * at the start of each load and in destroy, and set only in onLoad. destroy runs on the view's
 * message queue, so the reference is dropped only after work already posted to that view.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.MyTargetView;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;

public class MyTargetBannerAd extends BannerAdBase {

    /**
     * A new instance is created on every loadAd call that has a non-empty id.
     */
    private MyTargetView targetView;
    /**
     * Read by isLoaded; it is true only between a successful onLoad and the next loadAd or a
     * destroy that still matches this view.
     */
    private boolean loaded = false;

    public MyTargetBannerAd(Context context, String adId) {
        super(context, adId);
    }

    @Override
    public void loadAd() {
        // A null or empty id returns silently, with no error callback and the previous view and
        // flag left as they were.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        loaded = false;
        targetView = new MyTargetView(context);
        int validId = -1;
        try {
            // The SDK takes a numeric slot, so the id string must parse as an int, e.g. "12345"
            // becomes 12345.
            validId = Integer.parseInt(adId);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onAdError(AdError2.INVALID_PLACEMENT_ID);
                return;
            }
        }
        // The view is initialised with the parsed slot before the listener is attached and before
        // load is requested.
        targetView.init(validId);
        targetView.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(MyTargetView myTargetView) {
                AdLog.debug("banner target load success ,placementId : %s", adId);
                if (listener != null) {
                    listener.onAdLoaded(MyTargetBannerAd.this);
                    // Loaded and shown are reported back to back in the same callback, before
                    // start() is called on the view.
                    listener.onAdShown(MyTargetBannerAd.this);
                }
                loaded = true;

                myTargetView.start();
            }

            @Override
            public void onNoAd(String s, MyTargetView myTargetView) {
                AdLog.debug(" banner target load fail :%s ,placementId : %s", s, adId);
                if (listener != null) {
                    // The SDK's reason string is passed through as the error message, and loaded
                    // stays false.
                    listener.onAdError(new AdError2(5, s));
                }
            }

            @Override
            public void onClick(MyTargetView myTargetView) {
                AdLog.debug(" banner target clicked ,placementId : %s", adId);
                if (listener != null) {
                    listener.onAdClicked(MyTargetBannerAd.this);
                }
            }
        });

        // Results arrive only through the listener set above, which is why it is attached before
        // this call.
        targetView.load();
    }

    @Override
    public void destroy() {
        if (targetView != null) {
            // Captured in a final local because a later loadAd may replace the field before the
            // posted runnable runs.
            final MyTargetView view = targetView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.destroy();
                    // Clears the field only if no newer view was created in the meantime, so a
                    // reload issued right after destroy keeps its own view and flag.
                    if (targetView == view) {
                        targetView = null;

                        loaded = false;
                    }
                }
            });
        }
    }

    @Override
    public View getView() {
        // Detaches the view from its previous container before returning it.
        if (targetView != null && targetView.getParent() != null) {
            ((ViewGroup) targetView.getParent()).removeView(targetView);
        }
        return targetView;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
