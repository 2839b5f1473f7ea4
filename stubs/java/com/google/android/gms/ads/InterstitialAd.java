/* Stand-in for Google Mobile Ads (legacy native formats): an interstitial that loads at once; show reports opened, then closed. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        GmsStub.post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds here, with no request made, unlike the real SDK.
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        GmsStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Nothing is displayed; opened and closed follow at once.
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
