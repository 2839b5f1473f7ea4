/*
 * Wraps a Facebook Audience Network NativeAd behind the NativeAd2 interface. load() creates the
 * SDK ad, attaches a listener that turns SDK callbacks into calls on the inherited adListener, and
 * starts loading. After the SDK reports the ad loaded, the getters read its title, body,
 * call-to-action and icon, and the view factories build a cover image and an AdChoices badge;
 * before that they return null. bindView registers the first click view with the SDK and makes the
 * other click views forward their clicks to it. destroy unregisters and releases the SDK ad and
 * clears the field, so isReady becomes false.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dalmero.InitUtils;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.AdCounter;
import com.cydelor.common.utils.ListUtils;

public class FacebookNativeAd extends NativeAd2 {

    private NativeAd nativeAd;

    public FacebookNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        AdLog.debug("NativeAdFacebook loadAd PlacementId: %s", placementId);

        NativeAd nativeAd = new NativeAd(context, placementId);

        // The enter id is applied to the ad before loading, and only when InitUtils.enterId is
        // non-empty.
        if (!TextUtils.isEmpty(InitUtils.enterId)){
            InitUtils.setNativeAdId(nativeAd,InitUtils.enterId);
        }

        this.nativeAd = nativeAd;
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The SDK error code and message are carried over unchanged into an AdError2.
                adListener.onAdFailed(new AdError2(adError.getErrorCode(), adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adListener.onAdLoaded(FacebookNativeAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adListener.onAdClicked(FacebookNativeAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impressions are forwarded only when a listener has been set.
                if (adListener != null) {
                    adListener.onAdImpression(FacebookNativeAd.this);
                }
            }
        });
        this.nativeAd.loadAd();
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // Both an ad object and the SDK's loaded flag are required, so this is false while loading
        // and after destroy.
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    public void bindView(final NativeAd3 holder) {
        // Nothing is bound unless the ad has loaded and the holder has at least one click view.
        if (nativeAd != null && nativeAd.isAdLoaded() && holder != null && !ListUtils.isEmpty(holder.clickViews)) {
            try {
                // Only the first click view is registered with the SDK. A NullPointerException
                // from registration is printed, and the forwarding listeners below are still
                // installed.
                nativeAd.registerViewForInteraction(holder.clickViews.get(0));
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }

            // the remaining click views forward their clicks to the registered first view
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.clickViews.get(0).callOnClick();
                }
            };
            // The loop starts at 1 so the registered view keeps the SDK's own handling. With three
            // click views, clicks on views 1 and 2 both call callOnClick on view 0.
            for (int i = 1; i < holder.clickViews.size(); ++i) {
                holder.clickViews.get(i).setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        // Each getter returns null until the SDK reports the ad loaded.
        return (nativeAd != null && nativeAd.isAdLoaded()) ? nativeAd.getAdIcon().getUrl() : null;
    }

    @Override
    public String getTitle2() {
        return (nativeAd != null && nativeAd.isAdLoaded()) ? nativeAd.getAdTitle() : null;
    }

    @Override
    public String getActionText() {
        return (nativeAd != null && nativeAd.isAdLoaded()) ? nativeAd.getAdCallToAction() : null;
    }

    @Override
    public String getDescription2() {
        return (nativeAd != null && nativeAd.isAdLoaded()) ? nativeAd.getAdBody() : null;
    }

    @Override
    public View getCoverView() {
        ImageView view = null;
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            // A new view is built on each call and passed to AdCounter.track. FIT_XY stretches the
            // cover to the view bounds. When the ad has no cover image, an empty ImageView is
            // still returned.
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            AdCounter.track(view);
            if (nativeAd.getAdCoverImage() != null) {
                ImageLoader.load(view, nativeAd.getAdCoverImage().getUrl());
            }
        }
        return view;
    }

    @Override
    public View getAdChoicesView() {
        AdChoicesView view = null;
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            view = new AdChoicesView(context, nativeAd, true);
            // The badge is sized to 15dp high by 20dp wide, converted to pixels for this context.
            view.getLayoutParams().height = DensityUtil.dpToPx(context, 15);
            view.getLayoutParams().width = DensityUtil.dpToPx(context, 20);

            // Any TextView child of the AdChoices view is shrunk to text size 8 to fit the small
            // badge.
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof TextView) {
                    ((TextView) view.getChildAt(i)).setTextSize(8);
                }
            }
        }
        return view;
    }
}
