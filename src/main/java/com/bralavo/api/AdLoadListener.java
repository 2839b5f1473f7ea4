/*
 * Receives either the loaded ads or the error of one load.
 */
package com.bralavo.api;

import java.util.List;

/**
 * Outcome of a load.
 */
public interface AdLoadListener {
    void onAdLoaded(List<Ad> ads);

    void onAdError(AdError error);
}
