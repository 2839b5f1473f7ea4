/*
 * RequestHolder.sendAdMsg calls these on the main thread; none of its messages reaches
 * onAdviewClicked.
 */
package com.pridefen.ads.core;

/**
 * The client's callbacks for one ad request.
 */
public interface ClientEventListener {
    void onAdviewGotAdSucceed(CTNative ad);

    void onAdviewGotAdFail(CTNative ad, String error);

    void onAdviewClicked(CTNative ad);

    void onLandpageShown(CTNative ad);

    void onLandpageClosed(CTNative ad);
}
