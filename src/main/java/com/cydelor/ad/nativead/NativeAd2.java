/*
 * Base class for native ad adapters. It holds the context, placement id, listener and width shared
 * by subclasses, and maps the Ad2 calls loadAd and isLoaded onto the abstract load and isReady.
 * NativeAdLoader writes noFill to record that a level returned no ad. Two instances are equal when
 * they are the same object, or of the same class with the same placementId reference.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdEventListener;

public abstract class NativeAd2 implements Ad2 {

    protected Context context = null;
    protected String placementId = null;
    /**
     * NativeAdLoader sets this from the host view's width in renderAd; it stays 0 until then.
     */
    protected int viewWidth = 0;
    protected boolean noFill = false;

    public NativeAd2(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }


    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            if (object == this) {
                result = true;
            } else if (getClass().equals(object.getClass())) {
                NativeAd2 other = (NativeAd2) object;
                result = placementId == other.placementId;
            }
        }
        return result;
    }

    /**
     * AltamobNativeAd calls this without a null check in most callbacks, so it should be set
     * before load.
     */
    protected AdEventListener adListener = null;

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    public abstract void load();

    public void loadAd() {
        load();
    }

    public abstract void destroy();

    public abstract boolean isReady();

    public boolean isLoaded() {
        return isReady();
    }

    public abstract void bindView(NativeAd3 nativeAd);

    public abstract String getIconUrl();

    public abstract String getTitle2();

    public abstract String getActionText();

    public abstract String getDescription2();

    public abstract View getCoverView();
    public abstract View getAdChoicesView();


}
