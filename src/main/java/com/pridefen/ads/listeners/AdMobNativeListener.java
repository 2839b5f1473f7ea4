/*
 * Receives AdMob load callbacks for one request, turns them into messages on its RequestHolder,
 * and fills the request's CTAdvanceNative with the loaded ad's text and image URLs. The caller
 * sets requestHolder, adSourceType and either installAd or contentAd, then calls bindAppInstallAd
 * or bindContentAd. In that pairing, ad_c goes with the content ad and ad_d with the app-install
 * ad. Because the listener registers itself as the native's external loader, the rendering side
 * can later call wrapAdView and then bindClickView on it. Those calls wrap the layout in the
 * matching AdMob ad view and attach the click target.
 */
package com.pridefen.ads.listeners;

import android.view.View;

import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.enums.CTMsgEnum;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashMap;
import java.util.List;

public final class AdMobNativeListener extends AdListener implements AdViewBinder {
    public RequestHolder requestHolder;
    public AdTemplateConfig.AdSourceType adSourceType;
    /**
     * Wrapper views built by wrapAdView, or lazily by bindClickView if no wrapping happened; only
     * the one matching adSourceType is used.
     */
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView installAdView;
    /**
     * The ad matching adSourceType must be set before its bind method or bindClickView runs, since
     * both read it directly.
     */
    NativeAppInstallAd installAd;
    NativeContentAd contentAd;

    // Copies the loaded app-install ad's assets into the native ad object
    static void bindAppInstallAd(AdMobNativeListener listener) {
        CTAdvanceNative ctNative = (CTAdvanceNative) listener.requestHolder.getCTNative();
        ctNative.setNativeAdSourceType(listener.adSourceType);
        ctNative.setExternalAdLoader(listener);
        // The icon is optional: both the image and its URI are checked, so a missing icon leaves
        // the icon URL unset instead of failing.
        if (listener.installAd.getIcon() != null && listener.installAd.getIcon().getUri() != null) {
            ctNative.setIconUrl(listener.installAd.getIcon().getUri().toString());
        }
        List<NativeAd.Image> images = listener.installAd.getImages();
        // Only the first image is used; an empty list leaves the image URL unset.
        if (images.size() > 0) {
            ctNative.setImageUrl(images.get(0).getUri().toString());
        }
        ctNative.setButtonStr(listener.installAd.getCallToAction().toString());
        ctNative.setDesc(listener.installAd.getBody().toString());
        ctNative.setTitle(listener.installAd.getHeadline().toString());
        // Success is reported last, after every field is filled, so anything reacting to the
        // success message sees a complete native.
        listener.reportLoadSuccess();
    }

    // Copies the loaded content ad's assets into the native ad object
    static void bindContentAd(AdMobNativeListener listener) {
        CTAdvanceNative ctNative = (CTAdvanceNative) listener.requestHolder.getCTNative();
        ctNative.setNativeAdSourceType(listener.adSourceType);
        ctNative.setExternalAdLoader(listener);
        // The content ad's logo fills the icon slot.
        if (listener.contentAd.getLogo() != null && listener.contentAd.getLogo().getUri() != null) {
            ctNative.setIconUrl(listener.contentAd.getLogo().getUri().toString());
        }
        List<NativeAd.Image> images = listener.contentAd.getImages();
        if (images.size() > 0) {
            ctNative.setImageUrl(images.get(0).getUri().toString());
        }
        ctNative.setButtonStr(listener.contentAd.getCallToAction().toString());
        ctNative.setDesc(listener.contentAd.getBody().toString());
        ctNative.setTitle(listener.contentAd.getHeadline().toString());
        listener.reportLoadSuccess();
    }

    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        YeLog.d("AdMobLoader:::onAdFailedToLoad::ERRORCODE=" + errorCode);
        // The numeric AdMob error code travels in the message text so receivers can tell failures
        // apart.
        requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Admob Error: " + errorCode);
    }

    public final void onAdOpened() {
        super.onAdOpened();
        requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_LANDING_PAGE_SHOW);
    }

    public final void onAdClosed() {
        super.onAdClosed();
        requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_LANDING_PAGE_CLOSED);
    }

    final void reportLoadSuccess() {
        requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, adSourceType);
        // Impression reporting is optional: it runs only when the template config names a
        // non-empty admob_imp group, and the success message has already been sent either way.
        String group = requestHolder.getAdTemplateConfig().admob_imp;
        if (Utils.isNotEmpty(group)) {
            String admobId = requestHolder.getAdMobUnitId();
            HashMap<String, String> placeholder = new HashMap<>();
            // The unit id is handed to ImpressionReporter under the admob_unit_id key.
            placeholder.put("admob_unit_id", admobId);
            ImpressionReporter.report(group, placeholder, requestHolder);
        }
    }

    @Override
    public final void bindClickView(View view) {
        if (adSourceType == AdTemplateConfig.AdSourceType.ad_c) {
            // Falls back to a fresh wrapper when wrapAdView was not called first; that wrapper is
            // not added to any layout here.
            if (contentAdView == null) {
                contentAdView = new NativeContentAdView(ContextHolder.getGlobalAppContext());
            }
            contentAdView.setCallToActionView(view);
            // The click view is set before the ad, so it is already registered when the ad is
            // attached to the wrapper.
            contentAdView.setNativeAd(contentAd);
        }

        if (adSourceType == AdTemplateConfig.AdSourceType.ad_d) {
            if (installAdView == null) {
                installAdView = new NativeAppInstallAdView(ContextHolder.getGlobalAppContext());
            }
            installAdView.setCallToActionView(view);
            installAdView.setNativeAd(installAd);
        }
    }

    @Override
    public final View wrapAdView(View view) {
        View viewToShow = view;
        if (adSourceType == AdTemplateConfig.AdSourceType.ad_c) {
            // Each call builds a new wrapper and replaces the stored one, so a later bindClickView
            // binds into the view that was actually returned.
            contentAdView = new NativeContentAdView(ContextHolder.getGlobalAppContext());
            contentAdView.addView(view);
            viewToShow = contentAdView;
        }

        if (adSourceType == AdTemplateConfig.AdSourceType.ad_d) {
            installAdView = new NativeAppInstallAdView(ContextHolder.getGlobalAppContext());
            installAdView.addView(view);
            viewToShow = installAdView;
        }

        // For any other source type the layout is returned unwrapped.
        return viewToShow;
    }
}
