/* Stand-in for Google Mobile Ads (legacy native formats): a native ad; its texts come from the ad unit id and it has no images. A tap on its
 * ad view reports the ad opened. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final String adUnitId;
    private AdListener listener;

    NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        // Fixed text from the ad unit id, not served content.
        return "Ad " + adUnitId;
    }

    public CharSequence getBody() {
        return "Sponsored content for " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Learn more";
    }

    public List<Image> getImages() {
        // Always empty here; a real native ad lists its loaded images.
        return new ArrayList<Image>();
    }

    void onClicked() {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    public void destroy() {
        listener = null;
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
