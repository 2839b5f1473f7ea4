/* Stand-in for Google Mobile Ads (legacy native formats): a content ad. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    public Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
