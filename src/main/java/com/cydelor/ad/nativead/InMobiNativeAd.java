/*
 * Wraps an InMobi native ad behind NativeAd2. load() parses the placement id as a numeric InMobi
 * id, creates an InMobiNative with a listener that forwards load success, load failure and clicks
 * to adListener, and starts loading. The inMobiLoaded flag is reset at each load and records
 * whether the success callback came from the current ad object. The getters read straight from the
 * SDK object whenever one exists, and getCoverView asks the SDK for a primary view sized to
 * viewWidth or to the screen width. Extra click views report their clicks through the SDK, and
 * destroy only drops the reference.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;
import com.cydelor.common.utils.HandlerUtils;

public class InMobiNativeAd extends NativeAd2 {

    InMobiNative inMobiAd;
    /**
     * Written by load() and the success callback, and read by isReady.
     */
    private boolean inMobiLoaded;

    public InMobiNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        AdLog.debug("nativeAd inMobi loadAd PlacementId: %s",placementId);
        inMobiLoaded = false;

        Long id = 0L;
        try {
            id = Long.parseLong(placementId);
        } catch (NumberFormatException e) {
            // A non-numeric placement id fails the load with INVALID_PLACEMENT_ID and returns.
            // When no listener is set, execution continues and the ad is created with id 0.
            if (adListener != null) {
                adListener.onAdFailed(AdError2.INVALID_PLACEMENT_ID);
                return;
            }
        }

        inMobiAd = new InMobiNative(
                context,
                id,
                new InMobiNative.NativeAdListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                        AdLog.debug("nativeAd inMobi load success,placementId : %s",placementId);
                        // The identity check matters after a reload has replaced inMobiAd: a late
                        // success from the older object leaves the flag false, although the
                        // listener is still told the ad loaded.
                        inMobiLoaded = inMobiNative == inMobiAd;
                        if (adListener != null) {
                            adListener.onAdLoaded(InMobiNativeAd.this);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        AdLog.debug("nativeAd inMobi placementId : %s load fail : %s ",placementId,inMobiAdRequestStatus.getMessage());
                        if (adListener != null) {
                            adListener.onAdFailed(AdError2.LOAD_FAILED);
                        }
                    }

                    // The full-screen, leave-app, impression, playback and status callbacks are
                    // all ignored, so impressions are not forwarded.
                    @Override
                    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

                    }

                    @Override
                    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

                    }

                    @Override
                    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

                    }

                    @Override
                    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

                    }

                    @Override
                    public void onAdImpressed(InMobiNative inMobiNative) {

                    }

                    @Override
                    public void onAdClicked(InMobiNative inMobiNative) {
                        AdLog.debug("nativeAd inMobi clicked ,placementId : %s",placementId);
                        if (adListener != null) {
                            adListener.onAdClicked(InMobiNativeAd.this);
                        }
                    }

                    @Override
                    public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

                    }

                    @Override
                    public void onAdStatusChanged(InMobiNative inMobiNative) {

                    }
                }
        );

        inMobiAd.load();
    }

    @Override
    public void destroy() {
        if (inMobiAd != null) {
            // Only the reference is cleared, which makes isReady and the getters treat the ad as
            // absent; no SDK call is made.
            inMobiAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // True only after the load callback reported success for the current ad object.
        return inMobiAd != null && inMobiLoaded;
    }

    @Override
    public void bindView(final NativeAd3 holder) {
        // At least one click view is required, yet the loop starts at index 1, so the first view
        // gets no listener here. With two click views, only the view at index 1 reports clicks.
        if (inMobiAd != null && holder != null && holder.clickViews.size() != 0) {
            // clicks on the additional views are reported to the SDK, which opens the landing page
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inMobiAd.reportAdClickAndOpenLandingPage();
                }
            };
            for (int i = 1; i < holder.clickViews.size(); ++i) {
                holder.clickViews.get(i).setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        // These getters check only that the SDK object exists, not the inMobiLoaded flag.
        return inMobiAd == null ? null : inMobiAd.getAdIconUrl();
    }

    @Override
    public String getTitle2() {
        return inMobiAd == null ? null : inMobiAd.getAdTitle();
    }

    @Override
    public String getActionText() {
        return inMobiAd == null ? null : inMobiAd.getAdCtaText();
    }

    @Override
    public String getDescription2() {
        return inMobiAd == null ? null : inMobiAd.getAdDescription();
    }

    @Override
    public View getCoverView() {
        if (inMobiAd == null) {
            return null;
        } else {
            View view = null;
            // The new ImageView and the match-parent FrameLayout are passed to the SDK as the view
            // arguments of getPrimaryViewOfWidth.
            ImageView imgView =new ImageView(context);
            FrameLayout image = new FrameLayout(context);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A positive viewWidth is passed as the width of the primary view. Otherwise the screen
            // width from HandlerUtils is used.
            if(viewWidth > 0) {
                view = inMobiAd.getPrimaryViewOfWidth(context,imgView,image,viewWidth);
            } else {
                AdLog.debug("the Screen Width is %d", HandlerUtils.getScreenWidth(context));
                view = inMobiAd.getPrimaryViewOfWidth(context,imgView,image,HandlerUtils.getScreenWidth(context));
            }
            return view;
        }
    }

    @Override
    public View getAdChoicesView() {
        // Both branches return null, so this wrapper never supplies an AdChoices view.
        if (inMobiAd == null) {
            return null;
        }
        return null;
    }
}
