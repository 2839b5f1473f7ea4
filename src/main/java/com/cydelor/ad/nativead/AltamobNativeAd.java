/*
 * Adapts one native ad from the ADNatived SDK to the NativeAd2 contract. load requests ads and
 * keeps the first item of the result list in adData. The text and image getters read from that
 * item, while bindView and getAdChoicesView also need the ADNatived instance. isReady, bindView
 * and getAdChoicesView check nativeAd, so destroy stops them working even though adData is kept.
 * Load results, clicks and impressions are forwarded to the adListener set by the owner.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;
import com.cydelor.ad.AdCounter;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.util.ImageLoader;
import com.dalmero.stycam.R;

import java.util.List;

public class AltamobNativeAd extends NativeAd2 {
    private ADNatived nativeAd;
    private AD adData;

    public AltamobNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        AdLog.debug("NativeAdAltamob loadAd PlacementId: %s", placementId);
        nativeAd = new ADNatived(context, placementId, 1);

        nativeAd.loadAd(new ADListener() {

            // Lives in this listener instance, so it applies per request: the first onError is
            // forwarded and later ones are dropped.
            boolean errorReported = false;

            @Override
            public void onLoaded(List<AD> list, String s) {
                // A null or empty list is reported as no fill.
                if (list != null && list.size() != 0) {
                    // 成功填充广告
                    adData = list.get(0);
                    // Here and in onError and onClick adListener is used without a null check, so
                    // setAdListener must be called before load.
                    adListener.onAdLoaded(AltamobNativeAd.this);
                } else {
                    adListener.onAdError(AdError2.NO_FILL);
                }
            }

            @Override
            public void onError(ADError adError, String s) {
                if (!errorReported) {
                    adListener.onAdError(new AdError2(adError.errorCode, adError.getMessage()));
                }
                errorReported = true;
            }

            @Override
            public void onClick(AD ad, String s) {
                adListener.onAdClicked(AltamobNativeAd.this);
            }

            @Override
            public void onShowed(AD ad, String s) {
                if (adListener != null) {
                    adListener.onAdShown(AltamobNativeAd.this);
                }
            }
        });
    }


    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return adData != null && nativeAd != null;
    }

    @Override
    public void bindView(final NativeAd3 nativeAd3) {
        // Needs a loaded ad, an SDK instance and at least one click view; otherwise nothing is
        // registered.
        if (adData == null || nativeAd == null || nativeAd3 == null || nativeAd3.clickViews.size() == 0) {
            return;
        }

        if (nativeAd3.adChoicesClickListener != null) {
        }
        // Only the first click view is registered with the SDK; the other views forward their taps
        // to it.
        nativeAd.registerViewForInteraction(adData,nativeAd3.clickViews.get(0));
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs the first view's click listener, so with three click views a
                // tap on view 1 or view 2 is handled as a tap on view 0.
                nativeAd3.clickViews.get(0).callOnClick();
            }
        };
        for (int i = 1; i < nativeAd3.clickViews.size(); i++) {
            nativeAd3.clickViews.get(i).setOnClickListener(clickListener);
        }

    }


    @Override
    public String getIconUrl() {
        return adData == null ? null : adData.getIcon_url();
    }

    @Override
    public String getTitle2() {
        return adData == null ? null : adData.getTitle();
    }

    @Override
    public String getActionText() {
        // The action label comes from an app string resource rather than the ad data; it is null
        // only while no ad is loaded.
        return adData == null ? null : context.getString(R.string.altamob_action);
    }

    @Override
    public String getDescription2() {
        return adData == null ? null : adData.getDesc();
    }

    @Override
    public View getCoverView() {
        if (adData == null) {
            return null;
        }
        // A new ImageView is built on every call and stretched with FIT_XY to fill its bounds.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The view is handed to AdCounter before the cover image load is started on it.
        AdCounter.track(imageView);
        ImageLoader.loadImage(imageView, adData.getCover_url());
        return imageView;
    }

    @Override
    public View getAdChoicesView() {
        AdChoicesView adChoices = null;
        // A view is built only when getMetaNatived returns non-null for the current item;
        // otherwise null is returned.
        if (nativeAd != null && nativeAd.getMetaNatived(adData) != null) {
            adChoices = nativeAd.getAdChoicesView(adData, true);
            // The height becomes 10 dp in pixels, e.g. 30 px at density 3.0, and the following
            // loop shrinks any TextView children to 5 sp.
            adChoices.getLayoutParams().height = DensityUtil.dip2px(context, 10.0F);
            for (int i = 0; i < adChoices.getChildCount(); i++) {
                if (adChoices.getChildAt(i) instanceof TextView) {
                    ((TextView) adChoices.getChildAt(i)).setTextSize(5.0F);
                }
            }
        }
        return adChoices;
    }
}
