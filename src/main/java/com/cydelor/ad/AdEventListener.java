/*
 * Default methods forward each alias to its counterpart, so a listener overrides whichever naming
 * set it prefers and calls under any name reach it.
 */
package com.cydelor.ad;

/**
 * Callbacks of a banner or native ad. The ads report under several names for the same event
 * (onLoaded / onAdLoaded, onShow / onAdShown / onAdImpression / onShown, onError / onAdError /
 * onAdFailed, onClicked / onAdClicked). A listener overrides one set, either onLoaded, onClicked,
 * onShow and onError, or onAdLoaded, onAdClicked, onAdShown and onAdError; every other name is
 * passed on to it.
 */
public interface AdEventListener {
    /**
     * The pairs call each other in a ring, for example onLoaded and onAdLoaded. A listener that
     * overrides neither member of a pair recurses until the stack overflows when that event fires.
     */
    default void onLoaded(Ad2 ad) {
        onAdLoaded(ad);
    }

    default void onClicked(Ad2 ad) {
        onAdClicked(ad);
    }

    default void onShow(Ad2 ad) {
        onAdShown(ad);
    }

    default void onError(AdError2 error) {
        onAdError(error);
    }

    default void onAdLoaded(Ad2 ad) {
        onLoaded(ad);
    }

    default void onAdClicked(Ad2 ad) {
        onClicked(ad);
    }

    default void onAdShown(Ad2 ad) {
        onShow(ad);
    }

    default void onAdError(AdError2 error) {
        onError(error);
    }

    /**
     * onAdImpression and onShown both end at onAdShown, so they reach the same shown handler as
     * onShow.
     */
    default void onAdImpression(Ad2 ad) {
        onAdShown(ad);
    }

    default void onShown(Ad2 ad) {
        onAdShown(ad);
    }

    default void onAdFailed(AdError2 error) {
        onAdError(error);
    }
}
