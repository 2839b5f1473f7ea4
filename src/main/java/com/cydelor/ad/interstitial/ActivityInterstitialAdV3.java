/*
 * Adapts an InMobi interstitial. loadAd parses the placement id as a long, builds the ad with a
 * listener that forwards InMobi callbacks to the base helpers, and starts loading. show displays
 * the ad once InMobi reports it ready.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

/**
 * InMobi interstitial (type 34). The placement id is a decimal placement number.
 */
public class ActivityInterstitialAdV3 extends InterstitialAdChannel
{
    private final Activity activity;

    private InMobiInterstitial interstitial;

    public ActivityInterstitialAdV3(Activity activity, String placementId)
    {
        super(placementId);
        this.activity = activity;
    }

    @Override
    public void loadAd()
    {
        long placement;
        try
        {
            // Parsed as a long, so ids beyond int range are accepted; anything non-numeric reports
            // an error and loads nothing.
            placement = Long.parseLong(channelName);
        } catch (NumberFormatException e)
        {
            notifyError("Invalid placement id.");
            return;
        }
        interstitial = new InMobiInterstitial(activity, placement, new InMobiInterstitial.InterstitialAdListener()
        {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad)
            {
                notifyLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status)
            {
                notifyError(status.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad)
            {
                notifyShown();
            }

            @Override
            public void onAdInteraction(InMobiInterstitial ad)
            {
                // Any interaction with the ad is reported as a click.
                notifyClicked();
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad)
            {
                notifyDismissed();
            }
        });
        interstitial.load();
    }

    @Override
    public void show()
    {
        if (interstitial != null && interstitial.isReady())
        {
            interstitial.show();
        }
    }

    @Override
    public void destroy()
    {
        // Only drops the reference and makes no InMobi call; loadAd also replaces the field
        // without calling this.
        interstitial = null;
    }
}
