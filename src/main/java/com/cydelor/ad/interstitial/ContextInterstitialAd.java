/*
 * Adapts an Audience Network interstitial. Each load destroys the previous ad and builds one for
 * the placement, with a listener mapping display, dismiss, error, load and click to the base
 * helpers. show plays the ad only while the SDK reports it loaded.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook Audience Network interstitial (type 18).
 */
public class ContextInterstitialAd extends InterstitialAdChannel
{
    private final Context context;

    private InterstitialAd interstitialAd;

    public ContextInterstitialAd(Context context, String placementId)
    {
        super(placementId);
        this.context = context;
    }

    @Override
    public void loadAd()
    {
        // The old ad is released before the field points at the new one.
        destroy();
        interstitialAd = new InterstitialAd(context, channelName);
        interstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                notifyShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                notifyDismissed();
            }

            @Override
            public void onError(Ad ad, AdError error)
            {
                // The SDK's error message text is what the listener's onError receives.
                notifyError(error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                notifyClicked();
            }

            // Left empty: impressions reach the listener through notifyShown, which calls
            // onImpression after onShown.
            @Override
            public void onLoggingImpression(Ad ad)
            {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void show()
    {
        if (interstitialAd != null && interstitialAd.isAdLoaded())
        {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy()
    {
        if (interstitialAd != null)
        {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
