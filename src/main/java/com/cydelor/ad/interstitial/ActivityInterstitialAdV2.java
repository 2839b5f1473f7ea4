/*
 * Applies the same channel contract to a myTarget interstitial, which needs a numeric slot, so
 * loadAd parses the placement id first. myTarget callbacks map onto the base helpers, and show
 * relies on the base class's loaded flag.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;

import com.my.target.ads.InterstitialAd;

/**
 * myTarget interstitial (type 28). The placement id is a decimal slot number.
 */
public class ActivityInterstitialAdV2 extends InterstitialAdChannel
{
    private final Activity activity;

    private InterstitialAd interstitialAd;

    public ActivityInterstitialAdV2(Activity activity, String placementId)
    {
        super(placementId);
        this.activity = activity;
    }

    @Override
    public void loadAd()
    {
        int slot;
        try
        {
            // A non-numeric id such as "abc" fails here. The error clears loaded and returns
            // before destroy runs, so any earlier ad object stays in place.
            slot = Integer.parseInt(channelName);
        } catch (NumberFormatException e)
        {
            notifyError("Invalid placement id.");
            return;
        }
        destroy();
        interstitialAd = new InterstitialAd(slot, activity);
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener()
        {
            @Override
            public void onLoad(InterstitialAd ad)
            {
                notifyLoaded();
            }

            @Override
            public void onNoAd(String reason, InterstitialAd ad)
            {
                notifyError(reason);
            }

            @Override
            public void onClick(InterstitialAd ad)
            {
                notifyClicked();
            }

            @Override
            public void onDisplay(InterstitialAd ad)
            {
                notifyShown();
            }

            @Override
            public void onDismiss(InterstitialAd ad)
            {
                notifyDismissed();
            }
        });
        interstitialAd.load();
    }

    @Override
    public void show()
    {
        // Checks the base flag set by notifyLoaded rather than asking myTarget, so it turns false
        // after an error or a dismiss.
        if (interstitialAd != null && isLoaded())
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
