/* Stand-in for the myTarget SDK: an interstitial that loads at once; show reports displayed, then dismissed. */
package com.my.target.ads;

import android.content.Context;

import com.my.target.TargetStub;

public class InterstitialAd {
    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        TargetStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Only a slot id of zero or less fails here, while myTarget's server can answer no
                // ad for any slot.
                if (slotId <= 0) {
                    listener.onNoAd("invalid slot", InterstitialAd.this);
                    return;
                }
                loaded = true;
                listener.onLoad(InterstitialAd.this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TargetStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // No ad is shown here, and dismissal follows at once rather than when the user
                    // closes it.
                    listener.onDisplay(InterstitialAd.this);
                }
                if (listener != null) {
                    listener.onDismiss(InterstitialAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
