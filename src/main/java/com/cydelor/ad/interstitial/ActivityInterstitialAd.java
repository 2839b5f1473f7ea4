/*
 * Wraps a MoPub interstitial in the channel contract. loadAd builds a fresh ad for the placement,
 * and its listener turns MoPub callbacks into the base class helpers, which keep loaded and
 * showing current and tell the listener. show displays the ad only once MoPub says it is ready.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * MoPub interstitial (type 20).
 */
public class ActivityInterstitialAd extends InterstitialAdChannel
{
    private final Activity activity;

    private MoPubInterstitial interstitial;

    public ActivityInterstitialAd(Activity activity, String placementId)
    {
        super(placementId);
        this.activity = activity;
    }

    @Override
    public void loadAd()
    {
        // The earlier MoPub instance is destroyed before the field is overwritten by the new one.
        destroy();
        interstitial = new MoPubInterstitial(activity, channelName);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener()
        {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial ad)
            {
                notifyLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode)
            {
                // The MoPub error code's text becomes the message passed to onError.
                notifyError(errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial ad)
            {
                notifyShown();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial ad)
            {
                notifyClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial ad)
            {
                notifyDismissed();
            }
        });
        interstitial.load();
    }

    @Override
    public void show()
    {
        // Does nothing when no ad exists or it is not ready, so an early call is silently dropped.
        if (interstitial != null && interstitial.isReady())
        {
            interstitial.show();
        }
    }

    @Override
    public void destroy()
    {
        if (interstitial != null)
        {
            interstitial.destroy();
            interstitial = null;
        }
    }
}
