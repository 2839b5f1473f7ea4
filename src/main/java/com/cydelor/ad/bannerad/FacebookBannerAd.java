/*
 * Adapts a Facebook ads banner view to BannerAdBase. loadAd builds a view for the stored placement
 * and size, and its callbacks become the listener's onLoaded, onError, onClicked and onShow, with
 * onShow driven by impression logging. getView detaches the view from any earlier parent, and
 * destroy runs on the view's thread.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;

class FacebookBannerAd extends BannerAdBase {
    private com.facebook.ads.AdView adView = null;
    private AdSize adSize = null;
    private boolean loaded = false;

    FacebookBannerAd(Context context, String adId, AdSize size) {
        super(context, adId);
        adSize = size;
    }

    @Override
    public void loadAd() {
        // A missing placement id or size returns with no callback, which leaves the listener
        // waiting.
        if (TextUtils.isEmpty(adId) || adSize == null) {
            return;
        }
        loaded = false;
        adView = new com.facebook.ads.AdView(this.context, adId, adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError e) {
                if (listener != null) {
                    // The network's own error code and message are carried into AdError2.
                    listener.onError(new AdError2(e.getErrorCode(), e.getErrorMessage()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded(FacebookBannerAd.this);
                }
                // Set after onLoaded, so isLoaded() is still false inside that callback.
                loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked(FacebookBannerAd.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onShow(FacebookBannerAd.this);
                }
            }
        });
        adView.loadAd();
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

    @Override
    public void destroy() {
        if (adView != null) {
            final com.facebook.ads.AdView view = adView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    // An IllegalArgumentException from destroy is logged and swallowed, so the
                    // posted Runnable finishes.
                    try {
                        view.destroy();
                    } catch (IllegalArgumentException e) {
                        AdLog.error("" + e.getMessage());

                    }
                    // Only loaded is reset here; adView keeps pointing at the destroyed view, so
                    // getView can still return it.
                    if (adView == view) {
                        loaded = false;
                    }
                }
            });
        }
    }
}
