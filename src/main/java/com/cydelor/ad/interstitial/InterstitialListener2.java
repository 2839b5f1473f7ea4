/*
 * Each short name forwards along a chain that ends in an empty method: onShown goes to onAdShown
 * and then onAdOpened, and onDismissed goes to onAdClosed and then onAdDismissed. Overriding an
 * earlier link stops the later ones from being called.
 */
package com.cydelor.ad.interstitial;

/**
 * Callbacks of an interstitial. The manager and the channels call onLoaded, onError, onShown,
 * onClicked, onDismissed and onImpression; a listener may instead override the names onAdLoaded,
 * onAdFailed, onAdShown or onAdOpened, onAdClicked and onAdClosed or onAdDismissed, which those
 * pass on to.
 */
public interface InterstitialListener2
{
    default void onLoaded()
    {
        onAdLoaded();
    }

    default void onError(String msg)
    {
        onAdFailed(msg);
    }

    default void onShown()
    {
        onAdShown();
    }

    default void onClicked()
    {
        onAdClicked();
    }

    default void onDismissed()
    {
        onAdClosed();
    }

    /**
     * Empty by default and not forwarded, so impressions are seen only by listeners that override
     * it.
     */
    default void onImpression()
    {
    }

    default void onAdLoaded()
    {
    }

    default void onAdFailed(String msg)
    {
    }

    default void onAdShown()
    {
        onAdOpened();
    }

    default void onAdOpened()
    {
    }

    default void onAdClicked()
    {
    }

    default void onAdClosed()
    {
        onAdDismissed();
    }

    default void onAdDismissed()
    {
    }

    default void onAdLeftApplication()
    {
    }
}
