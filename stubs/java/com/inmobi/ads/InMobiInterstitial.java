/* Stand-in for the InMobi SDK: an interstitial that loads at once; show reports displayed, then dismissed. */
package com.inmobi.ads;

import android.content.Context;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready = false;

    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);
    }

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        InMobiStub.post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds here; the real SDK fetches and may call onAdLoadFailed.
                ready = true;
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        InMobiStub.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is displayed; dismissal follows at once.
                listener.onAdDisplayed(InMobiInterstitial.this);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
