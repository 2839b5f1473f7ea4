/*
 * Wraps a Google Mobile Ads native ad, which can arrive as either an app-install ad or a content
 * ad, behind NativeAd2. load() builds an AdLoader that accepts both formats. Whichever format
 * loads is stored in its field and reported to adListener as loaded and then at once as an
 * impression, while load failures and ad-open events become onAdFailed and onAdClicked. The
 * getters and getCoverView prefer the content ad and fall back to the install ad. getAdChoicesView
 * creates the NativeContentAdView or NativeAppInstallAdView that bindView later fills with the
 * holder's asset views, so getAdChoicesView must run before bindView or nothing is bound.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.AdCounter;

public class GoogleNativeAd extends NativeAd2 {
    /**
     * Set by the loader callbacks in load(), one field per ad format.
     */
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;

    /**
     * Set only by getAdChoicesView, and read by bindView.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;

    public GoogleNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        AdLog.debug("NativeAdGoogle loadAd PlacementId: %s", placementId);
        AdLoader adLoader = new AdLoader.Builder(context, placementId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        AdLog.debug("NativeAdGoogle onAppInstallAdLoaded");
                        installAd = ad;
                        adListener.onAdLoaded(GoogleNativeAd.this);
                        // The impression is reported right after the load, not from a separate SDK
                        // impression callback.
                        adListener.onAdImpression(GoogleNativeAd.this);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        AdLog.debug("NativeAdGoogle onContentAdLoaded");
                        contentAd = ad;
                        adListener.onAdLoaded(GoogleNativeAd.this);
                        adListener.onAdImpression(GoogleNativeAd.this);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // This listener receives only an integer error code, so the message is
                        // left empty.
                        adListener.onAdFailed(new AdError2(errorCode, ""));
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // An ad being opened is what this wrapper reports as a click.
                        adListener.onAdClicked(GoogleNativeAd.this);
                    }
                }).build();
        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    @Override
    public void destroy() {
        // Destroys whichever of the two format objects was loaded.
        if (contentAd != null) {
            contentAd.destroy();
        }

        if (installAd != null) {
            installAd.destroy();
        }
    }

    @Override
    public boolean isReady() {
        // Ready as soon as either format has loaded.
        return contentAd != null || installAd != null;
    }

    @Override
    public void bindView(NativeAd3 holder) {
        // Each asset view is looked up in holder.rootView only when its id is positive, so an id
        // of zero or less leaves that asset unset. setNativeAd runs last, after the asset views
        // are assigned.
        if (contentAd != null && contentAdView != null) {
            if (holder.headlineId > 0) {
                contentAdView.setHeadlineView(holder.rootView.findViewById(holder.headlineId));
            }
            if (holder.bodyId > 0) {
                contentAdView.setBodyView(holder.rootView.findViewById(holder.bodyId));
            }
            if (holder.callToActionId > 0) {
                contentAdView.setCallToActionView(holder.rootView.findViewById(holder.callToActionId));
            }
            if (holder.logoId > 0) {
                contentAdView.setLogoView(holder.rootView.findViewById(holder.logoId));
            }
            if (holder.imageId > 0) {
                contentAdView.setImageView(holder.rootView.findViewById(holder.imageId));
            }

            contentAdView.setNativeAd(contentAd);
        }

        if (installAd != null && installAdView != null) {
            if (holder.headlineId > 0) {
                installAdView.setHeadlineView(holder.rootView.findViewById(holder.headlineId));
            }
            if (holder.bodyId > 0) {
                installAdView.setBodyView(holder.rootView.findViewById(holder.bodyId));
            }
            if (holder.callToActionId > 0) {
                installAdView.setCallToActionView(holder.rootView.findViewById(holder.callToActionId));
            }
            if (holder.logoId > 0) {
                // For install ads, the holder's logoId is used as the icon view.
                installAdView.setIconView(holder.rootView.findViewById(holder.logoId));
            }
            if (holder.imageId > 0) {
                installAdView.setImageView(holder.rootView.findViewById(holder.imageId));
            }

            installAdView.setNativeAd(installAd);
        }
    }

    @Override
    public String getIconUrl() {
        // The content ad's logo is preferred, then the install ad's icon. The image URI is turned
        // into a string, and null is returned when neither ad has one.
        return contentAd != null && contentAd.getLogo() != null ? contentAd.getLogo().getUri().toString() :
                (installAd != null && installAd.getIcon() != null) ? installAd.getIcon().getUri().toString() : null;
    }

    @Override
    public String getTitle2() {
        // TextUtils.isEmpty treats null and an empty headline alike, so an empty content-ad
        // headline falls through to the install ad's headline.
        return contentAd != null && !TextUtils.isEmpty(contentAd.getHeadline()) ? contentAd.getHeadline().toString() :
                (installAd != null && !TextUtils.isEmpty(installAd.getHeadline())) ? installAd.getHeadline().toString() : null;
    }

    @Override
    public String getActionText() {
        return contentAd != null && !TextUtils.isEmpty(contentAd.getCallToAction()) ? contentAd.getCallToAction().toString() :
                (installAd != null && !TextUtils.isEmpty(installAd.getCallToAction())) ? installAd.getCallToAction().toString() : null;
    }

    @Override
    public String getDescription2() {
        return contentAd != null && !TextUtils.isEmpty(contentAd.getBody()) ? contentAd.getBody().toString() :
                (installAd != null && !TextUtils.isEmpty(installAd.getBody())) ? installAd.getBody().toString() : null;
    }

    @Override
    public View getCoverView() {
        // images that are not wider than tall are centered instead of stretched
        View view = new AppCompatImageView(context) {
            @Override
            public void setImageBitmap(Bitmap bm) {
                if (bm != null) {
                    if (bm.getWidth() <= bm.getHeight()) {
                        setScaleType(ScaleType.FIT_CENTER);
                    }
                    super.setImageBitmap(bm);
                }
            }
        };
        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        // The view is tracked before it is known whether any image exists. If neither ad has
        // images, the view is dropped and null is returned.
        AdCounter.track((ImageView) view);
        if (contentAd != null && contentAd.getImages() != null && contentAd.getImages().size() != 0) {
            // Only the first image of the list is loaded.
            ImageLoader.load((ImageView) view, contentAd.getImages().get(0).getUri().toString());
        } else if (installAd != null && installAd.getImages() != null && installAd.getImages().size() != 0) {
            ImageLoader.load((ImageView) view, installAd.getImages().get(0).getUri().toString());
        } else {
            view = null;
        }

        return view;
    }

    @Override
    public View getAdChoicesView() {
        NativeAdView nativeAdView = null;

        // The content ad takes precedence. The container is 50dp by 15dp, each call replaces the
        // view from any earlier call, and null is returned when neither format has loaded.
        if (contentAd != null) {
            contentAdView = new NativeContentAdView(context);
            contentAdView.setLayoutParams(new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 50),
                    DensityUtil.dpToPx(context, 15)
            ));
            nativeAdView = contentAdView;
        } else if (installAd != null) {
            installAdView = new NativeAppInstallAdView(context);
            installAdView.setLayoutParams(new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 50),
                    DensityUtil.dpToPx(context, 15)
            ));
            nativeAdView = installAdView;
        }
        return nativeAdView;
    }
}
