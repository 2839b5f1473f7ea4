/*
 * Handles Facebook Audience Network callbacks for one request. Depending on
 * requestHolder.isNative(), it turns the loaded NativeAd into either a filled CTAdvanceNative or
 * an H5 string. Callers set nativeAd, requestHolder and templateConfig before the ad loads.
 * onAdLoaded checks the callback's ad against nativeAd, then either fills the native fields or
 * substitutes the ad's assets into the slot's HTML template. It then reports success and an
 * optional impression. Failures in either path go out as MSG_ID_AD_DATA_INVALID messages with
 * explanatory text.
 */
package com.pridefen.ads.listeners;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.enums.CTMsgEnum;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FacebookNativeListener implements AdViewBinder, AdListener {
    public NativeAd nativeAd;
    public RequestHolder requestHolder;
    public AdTemplateConfig templateConfig;

    /**
     * A null error still yields a failure message with the generic text; a non-null one also
     * passes its code to FacebookErrorHandler.
     */
    public final void onError(Ad ad, AdError adError) {
        String errorInfo = "FB Error";
        if (adError != null) {
            errorInfo = "FB Error: " + adError.getErrorMessage();
            FacebookErrorHandler.handleErrorCode(adError.getErrorCode());
        }

        requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_INVALID, errorInfo);
    }

    /**
     * Clicks go straight to the client's listener with the request's native object rather than
     * through sendAdMsg.
     */
    public final void onAdClicked(Ad ad) {
        YeLog.d("FbNativeAdLoader:::onAdClicked");
        requestHolder.getClientEventListener().onAdviewClicked(requestHolder.getCTNative());
    }

    /**
     * Only logs; this listener's impression reporting happens at load time in reportLoadSuccess.
     */
    public final void onLoggingImpression(Ad ad) {
        YeLog.d("FbNativeAdLoader:::onLoggingImpression");
    }

    public final void onAdLoaded(Ad ad) {
        YeLog.d("FbNativeAdLoader:::onAdLoaded");
        // The identity check treats a callback for any ad other than the one held here as invalid.
        if (nativeAd != null && nativeAd == ad) {
            // Clears any earlier view registration before the ad is bound again.
            nativeAd.unregisterView();
            // Returning false means the listener never consumes touches, so normal click handling
            // still runs.
            nativeAd.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent event) {
                    event.getAction();
                    return false;
                }
            });
            if (requestHolder.isNative()) {
                CTAdvanceNative CTAdvanceNative = (CTAdvanceNative) requestHolder.getCTNative();
                CTAdvanceNative.setNativeAdSourceType(AdTemplateConfig.AdSourceType.fb);
                CTAdvanceNative.setExternalAdLoader(this);
                CTAdvanceNative.setIconUrl(nativeAd.getAdIcon().getUrl());
                CTAdvanceNative.setImageUrl(nativeAd.getAdCoverImage().getUrl());
                CTAdvanceNative.setButtonStr(nativeAd.getAdCallToAction());
                CTAdvanceNative.setChoicesLinkUrl(nativeAd.getAdChoicesLinkUrl());
                CTAdvanceNative.setDesc(nativeAd.getAdBody());
                CTAdvanceNative.setTitle(nativeAd.getAdTitle());
                // Rating is optional; without it the rate field stays unset.
                NativeAd.Rating adRating = nativeAd.getAdStarRating();
                if (adRating != null) {
                    CTAdvanceNative.setRate(String.valueOf(adRating.getValue()));
                }
                CTAdvanceNative.setAdChoiceLinkUrl(nativeAd.getAdChoicesLinkUrl());
                CTAdvanceNative.setAdChoiceIconUrl(nativeAd.getAdChoicesIcon().getUrl());
                reportLoadSuccess();
            } else {
                String h5String = null;
                // The template is looked up by the request's slot id; its tl field holds HTML with
                // {$...} tokens.
                String h5template = templateConfig.template.get(requestHolder.getSlotId()).tl;
                if (!TextUtils.isEmpty(h5template)) {
                    h5String = replacePlaceholder(h5template, "{$icon}", nativeAd.getAdIcon().getUrl());
                    h5String = replacePlaceholder(h5String, "{$title}", nativeAd.getAdTitle());
                    h5String = replacePlaceholder(h5String, "{$img}", nativeAd.getAdCoverImage().getUrl());
                    h5String = replacePlaceholder(h5String, "{$desc}", nativeAd.getAdBody());
                    h5String = replacePlaceholder(h5String, "{$btntext}", nativeAd.getAdCallToAction());
                    // Each token is replaced at its first occurrence only, in this order, so asset
                    // text that itself contains a later token would have that token filled too.
                    h5String = replacePlaceholder(h5String, "{$subtitle}", nativeAd.getAdSubtitle());
                    h5String = replacePlaceholder(h5String, "{$aclink}", nativeAd.getAdChoicesLinkUrl());
                    NativeAd.Rating rating2 = nativeAd.getAdStarRating();
                    // Without a rating the {$rank} token stays in the output as literal text.
                    if (rating2 != null) {
                        h5String = replacePlaceholder(h5String, "{$rank}", String.valueOf(rating2.getValue()));
                    }
                    // Interaction is registered only when a template exists; with an empty
                    // template the ad stays unregistered.
                    nativeAd.registerViewForInteraction(requestHolder.getCTNative().getInteractionView());
                }
                // Covers both a missing template, where h5String is still null, and one that
                // resolved to an empty string.
                if (TextUtils.isEmpty(h5String)) {
                    requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "FB Error: Empty H5 Template");
                } else {
                    requestHolder.setH5String(h5String);
                    reportLoadSuccess();
                }
            }
        } else {
            YeLog.d("FbNativeAdLoader:::onAdLoaded = nativeAd is null");
            requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "FB Error: Invalid NativeAd");
        }
    }

    @Override
    public final void bindClickView(View convertView) {
        // Requires nativeAd to be set; the native path relies on this call, since onAdLoaded
        // registers a view only for templates.
        nativeAd.registerViewForInteraction(convertView);
    }

    @Override
    public final View wrapAdView(View view) {
        // Facebook ads need no wrapper view, so the layout is returned as is.
        View convertView = view;
        return convertView;
    }

    private static String replacePlaceholder(String h5string, String placeholder, String replace) {
        // A missing asset becomes an empty string, which removes its token instead of failing.
        if (replace == null) {
            replace = "";
        }
        // Pattern.quote makes the braces and $ in the token literal, and quoteReplacement keeps $
        // or \ in ad text from being read as group references: a title like Save $5 would
        // otherwise throw because there is no group 5.
        return h5string.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(replace));
    }

    private void reportLoadSuccess() {
        requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdSourceType.fb);
        String group = this.templateConfig.fb_imp;
        if (Utils.isNotEmpty(group)) {
            HashMap<String, String> placeholder = new HashMap<>();
            // The placement id is handed to ImpressionReporter under the placement_id key.
            placeholder.put("placement_id", this.requestHolder.getFbId());
            ImpressionReporter.report(group, placeholder, this.requestHolder);
        }
    }
}
