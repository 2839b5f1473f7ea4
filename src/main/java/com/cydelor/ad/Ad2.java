/*
 * Shared ad handle; an implementation that keeps the defaults reports neither loaded nor showing.
 */
package com.cydelor.ad;

/**
 * An ad, or a loader of ads, that the SDK hands to listeners.
 */
public interface Ad2 {
    void destroy();

    default boolean isAdLoaded() {
        return false;
    }

    default boolean isAdShowing() {
        return false;
    }
}
