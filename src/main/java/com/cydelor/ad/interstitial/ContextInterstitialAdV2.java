/*
 * Adapts a Google Mobile Ads interstitial. loadAd creates an ad for the context, sets the
 * placement as its ad unit id, maps listener events to the base helpers and loads a default
 * request. show plays the ad only when the SDK reports it loaded.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Google Mobile Ads interstitial (type 19).
 */
public class ContextInterstitialAdV2 extends InterstitialAdChannel
{
    private final Context context;

    private InterstitialAd interstitialAd;

    public ContextInterstitialAdV2(Context context, String placementId)
    {
        super(placementId);
        this.context = context;
    }

    @Override
    public void loadAd()
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(channelName);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                notifyLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Only the numeric code is passed on; for example, code 3 becomes the message
                // "AdMob error 3".
                notifyError("AdMob error " + errorCode);
            }

            @Override
            public void onAdOpened()
            {
                notifyShown();
            }

            @Override
            public void onAdLeftApplication()
            {
                // Leaving the app from the ad is reported as a click.
                notifyClicked();
            }

            @Override
            public void onAdClosed()
            {
                notifyDismissed();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void show()
    {
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy()
    {
        // Only drops the reference; loadAd likewise replaces the field without destroying the
        // earlier ad.
        interstitialAd = null;
    }
}
