/*
 * Loads a myTarget native ad for a numeric slot ID and exposes its banner fields through the
 * NativeAd2 interface. load parses the placement ID, creates the SDK ad, wires its callbacks to
 * adListener and starts the request, and the getters read the loaded banner. bindView registers
 * one click view with the SDK and forwards the others to it. destroy unregisters that view and
 * drops the ad, which makes isReady false.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.my.target.nativeads.NativeAd;
import com.cydelor.ad.AdCounter;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.ImageLoader;

public class TargetNativeAd extends NativeAd2 {
    /**
     * Replaced on each load; the load callback compares against it.
     */
    NativeAd nativeAd;

    public TargetNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        AdLog.debug("nativeAd target loadAd PlacementId: %s", placementId);

        // For placementId "12345" the slot ID is 12345. For "abc" parsing throws, and when a
        // listener is set the method ends with INVALID_PLACEMENT_ID.
        int id = -1;
        try {
            id = Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            // Without a listener the load still goes on with id -1
            if (adListener != null) {
                adListener.onError(AdError2.INVALID_PLACEMENT_ID);
                return;
            }
        }
        nativeAd = new NativeAd(id, context);
        nativeAd.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onClick(com.my.target.core.facades.b ad) {
                onAdClicked((NativeAd) ad);
            }

            @Override
            public void onLoad(com.my.target.core.facades.b ad) {
                onAdLoaded((NativeAd) ad);
            }

            @Override
            public void onNoAd(String reason, com.my.target.core.facades.b ad) {
                onAdNoAd(reason, (NativeAd) ad);
            }

            public void onAdLoaded(NativeAd n) {
                // An ad replaced by a later load has no banner to render yet
                if (n != nativeAd)
                    return;
                AdLog.debug("nativeAd target load success,placementId : %s", placementId);
                if (adListener != null) {
                    adListener.onLoaded(TargetNativeAd.this);
                }
            }

            public void onAdNoAd(String reason, NativeAd n) {
                // The reason is only logged; every failure reaches the listener as NO_AD.
                AdLog.debug("nativeAd target load fail : %s ,placementId : %s", reason, placementId);
                if (adListener != null) {
                    adListener.onError(AdError2.NO_AD);
                }
            }

            public void onAdClicked(NativeAd ad) {
                AdLog.debug("nativeAd target clicked ,placementId : %s", placementId);
                if (adListener != null) {
                    adListener.onClicked(TargetNativeAd.this);
                }
            }
        });

        nativeAd.load();
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }

    /**
     * This becomes true once the ad's banner has arrived. It becomes false
     * after destroy.
     */
    @Override
    public boolean isReady() {
        return nativeAd != null && nativeAd.getBanner() != null;
    }

    @Override
    public void bindView(final NativeAd3 container) {
        if (nativeAd == null || container == null || container.clickViews.size() == 0)
            return;

        // Any earlier registration is dropped first, so the SDK tracks only the current
        // container's first click view.
        nativeAd.unregisterView();
        nativeAd.registerView(container.clickViews.get(0));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other click views trigger a click on the first one, so the SDK sees every
                // click through the single registered view.
                container.clickViews.get(0).callOnClick();
            }
        };
        for (int i = 1; i < container.clickViews.size(); i++) {
            container.clickViews.get(i).setOnClickListener(onClickListener);
        }
    }

    @Override
    public String getIconUrl() {
        // The getters return null only when nativeAd is null. Otherwise they read the banner
        // directly and rely on it being present, which isReady checks.
        return nativeAd == null ? null : nativeAd.getBanner().getIcon().getUrl();
    }

    public String getMainImageUrl() {
        return nativeAd == null ? null : nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public String getTitle2() {
        return nativeAd == null ? null : nativeAd.getBanner().getTitle();
    }

    @Override
    public String getActionText() {
        return nativeAd == null ? null : nativeAd.getBanner().getCtaText();
    }

    @Override
    public String getDescription2() {
        return nativeAd == null ? null : nativeAd.getBanner().getDescription();
    }

    @Override
    public View getCoverView() {
        if (nativeAd == null)
            return null;

        String url = getMainImageUrl();
        if (TextUtils.isEmpty(url))
            return null;

        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        AdCounter.prepareCover(view);
        ImageLoader.load(view, url);
        return view;
    }

    @Override
    public View getAdChoicesView() {
        // No ad-choices view is offered, whether loaded or not.
        if (nativeAd == null)
            return null;

        return null;
    }
}
