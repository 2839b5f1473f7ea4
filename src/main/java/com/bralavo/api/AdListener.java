/*
 * Implementers write onLoadError, and the default onAdError routes load failures there; overriding
 * onAdError would bypass it.
 */
package com.bralavo.api;

/**
 * Every callback of the app wall: loads (a load error arrives as onLoadError) and clicks.
 */
public interface AdListener extends AdLoadListener, AdEventListener {
    void onLoadError(AdError error);

    @Override
    default void onAdError(AdError error) {
        onLoadError(error);
    }
}
