/*
 * Callbacks for one ad click, each given the Ad concerned.
 */
package com.bralavo.api;

/**
 * Click of an ad: onClickStart when the click is taken, onAdClick when its page opens, onClickEnd
 * when the click is over.
 */
public interface AdEventListener {
    void onAdClick(Ad ad);

    void onClickStart(Ad ad);

    void onClickEnd(Ad ad);
}
