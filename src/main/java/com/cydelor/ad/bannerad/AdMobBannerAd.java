/*
 * Wraps one Google Mobile Ads banner view so that AdView can drive it like any other network's
 * banner. loadAd builds a fresh view and forwards its callbacks to the listener that AdView set
 * beforehand. getView detaches the view from any old parent before handing it out. destroy tears
 * the view down on the view's own thread.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.cydelor.ad.AdError2;

public class AdMobBannerAd extends BannerAdBase {
    private com.google.android.gms.ads.AdView adView = null;
    private AdSize adSize = null;
    private boolean loaded = false;

    public AdMobBannerAd(Context context, String adId, AdSize size) {
        super(context, adId);
        adSize = size;
    }


    public void loadAd() {
        // Without a unit id or a size, nothing is created and no listener callback fires, so the
        // caller gets neither onLoaded nor onError.
        if (TextUtils.isEmpty(adId) || adSize == null) {
            return;
        }

        loaded = false;
        adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdUnitId(adId);
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (listener != null) {
                    listener.onError(new AdError2(errorCode, ""));
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            // Opening the ad is reported to the listener as a click; closing and leaving the app
            // are not forwarded.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onClicked(AdMobBannerAd.this);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null) {
                    listener.onLoaded(AdMobBannerAd.this);
                    listener.onShow(AdMobBannerAd.this); /** 这里没有onshow回调，加载成功时一起回调*/
                }
                // This is set only after the callbacks, so isLoaded() still returns false while
                // the listener's onLoaded runs.
                loaded = true;
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    public void destroy() {
        if (adView != null) {
            final com.google.android.gms.ads.AdView view = adView;
            view.post(new Runnable() {
                public void run() {
                    view.destroy();
                    // The fields are cleared only if no later loadAd has replaced adView in the
                    // meantime, so a newer view survives an older destroy.
                    if (adView == view) {
                        adView = null;
                        loaded = false;
                    }
                }
            });
        }
    }

    public View getView() {
        //避免重复添加，会抛出异常java.lang.IllegalStateException
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        return adView;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
