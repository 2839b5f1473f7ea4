/*
 * Wraps a MoPub native request so the app's generic native-ad interface can show either a MoPub
 * static ad or a Google Play Services ad served through MoPub. load registers both renderers and
 * sends the request, and the network callback keeps whichever ad type arrived; a static ad also
 * gets its view rendered right away. The text and image getters read from whichever ad is held,
 * checking the static ad first. For Google ads, getAdChoicesView creates the Google ad view that
 * bindView later fills, so it has to be called before bindView. NativeAdRenderer.render keeps that
 * order when the holder has an ad-choices slot.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.cydelor.ad.AdCounter;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLog;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.util.ImageLoader;
import com.dalmero.stycam.R;

public class MopubNativeAd extends NativeAd2 {
    /**
     * Owns the request and is kept so destroy can release it.
     */
    private MoPubNative mopubNative;
    /**
     * Set only when the loaded ad is a MoPub static ad.
     */
    private StaticNativeAd staticAd;
    /**
     * The fully rendered static ad view built in onNativeLoad, kept until bindView attaches it to
     * the app's container.
     */
    private View staticAdView;
    /**
     * Set only when MoPub delivers a Google Play Services ad.
     */
    private GooglePlayServicesNative.GooglePlayServicesNativeAd googleAd;
    /**
     * Created by getAdChoicesView, not by load. Each call there replaces it, and bindView's Google
     * path does nothing while it is null.
     */
    private NativeAdView googleAdView;

    /**
     * One binder built from the mopub_native_ad_layout resource, shared by both renderers.
     */
    private ViewBinder viewBinder;


    public MopubNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        mopubNative = new MoPubNative(context, placementId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // Only impressions reach adListener, as onShown. Clicks are just logged, so
                // nothing in this class sends onClicked.
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        AdLog.debug("Mopub onImpression");
                        if (adListener != null) {
                            adListener.onShown(MopubNativeAd.this);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        AdLog.debug("Mopub onClick");
                    }
                });
                // A base ad of any other type leaves both fields unset, so isReady stays false
                // even though onLoaded still fires below.
                if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                    AdLog.debug("Mopub StaticNativeAd");
                    staticAd = (StaticNativeAd) nativeAd.getBaseNativeAd();
                    // AdapterHelper renders the ad through the registered renderers, using a fresh
                    // RelativeLayout as the parent.
                    AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
                    staticAdView = adapterHelper.getAdView(null, new RelativeLayout(context), nativeAd);
                }
                if (nativeAd.getBaseNativeAd() instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd) {
                    AdLog.debug("Mopub GooglePlayServicesNativeAd");
                    googleAd = (GooglePlayServicesNative.GooglePlayServicesNativeAd) nativeAd.getBaseNativeAd();
                }
                if (adListener != null) {
                    adListener.onLoaded(MopubNativeAd.this);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (adListener != null) {
                    // The error code is -1 and the message is the NativeErrorCode's string form.
                    adListener.onError(new AdError2(-1, errorCode.toString()));
                }
            }
        });

        // The renderers are registered before makeRequest so the loaded ad can be rendered by one
        // of them; both use the same binder.
        viewBinder = new ViewBinder.Builder(R.layout.mopub_native_ad_layout).build();
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(googlePlayServicesAdRenderer);
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        mopubNative.makeRequest();
    }

    @Override
    public void destroy() {
        // Only the ad objects and the request are released; staticAdView and googleAdView stay
        // referenced. isReady and bindView check the ad fields first, so after destroy they return
        // false or do nothing.
        if (staticAd != null) {
            staticAd.destroy();
            staticAd = null;
        }
        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
        }
        if (googleAd != null) {
            googleAd.destroy();
            googleAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // True once either ad type has arrived, until destroy.
        return staticAd != null || googleAd != null;
    }

    @Override
    public void bindView(NativeAd3 container) {
        // Without click views nothing is bound, even on the Google path, which never uses them.
        if (container == null || container.clickViews.size() == 0)
            return;

        // A static ad wins if both ad fields are set. The Google path also needs googleAdView from
        // getAdChoicesView.
        if (staticAd != null && staticAdView != null) {
            bindStaticView(container);
        } else if (googleAd != null && googleAdView != null) {
            if (googleAdView instanceof NativeContentAdView) {
                bindContentView(container);
            } else if (googleAdView instanceof NativeAppInstallAdView) {
                bindInstallView(container);
            }
        }
    }

    private void bindStaticView(final NativeAd3 container) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the app's views are forwarded to the rendered MoPub view, so the click
                // handling MoPub attached to it runs.
                staticAdView.callOnClick();
            }
        };
        for (int i = 0; i < container.clickViews.size(); i++) {
            container.clickViews.get(i).setOnClickListener(onClickListener);
        }
        // A view can have only one parent. Detaching it first lets the same ad be bound again to
        // another container without addView throwing.
        if (staticAdView.getParent() != null && staticAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) staticAdView.getParent()).removeView(staticAdView);
        }
        // The rendered view is appended to the container, beside whatever the app already placed
        // there.
        if (container.container != null && container.container instanceof ViewGroup) {
            ((ViewGroup) container.container).addView(staticAdView);
        }
    }

    private void bindContentView(NativeAd3 container) {
        // Each asset view is looked up inside container.container by its ID and registered on
        // googleAdView; IDs of 0 or below are skipped. For content ads the icon ID fills the logo
        // slot.
        if (container.headlineId > 0) {
            ((NativeContentAdView) googleAdView).setHeadlineView(container.container.findViewById(container.headlineId));
        }
        if (container.bodyId > 0) {
            ((NativeContentAdView) googleAdView).setBodyView(container.container.findViewById(container.bodyId));
        }
        if (container.callToActionId > 0) {
            ((NativeContentAdView) googleAdView).setCallToActionView(container.container.findViewById(container.callToActionId));
        }
        if (container.iconId > 0) {
            ((NativeContentAdView) googleAdView).setLogoView(container.container.findViewById(container.iconId));
        }
        if (container.mainImageId > 0) {
            ((NativeContentAdView) googleAdView).setImageView(container.container.findViewById(container.mainImageId));
        }

        // Called after all asset views are registered, so the ad is attached with them in place.
        googleAdView.setNativeAd(googleAd.getContentAd());
    }

    private void bindInstallView(NativeAd3 container) {
        if (container.headlineId > 0) {
            ((NativeAppInstallAdView) googleAdView).setHeadlineView(container.container.findViewById(container.headlineId));
        }
        if (container.bodyId > 0) {
            ((NativeAppInstallAdView) googleAdView).setBodyView(container.container.findViewById(container.bodyId));
        }
        if (container.callToActionId > 0) {
            ((NativeAppInstallAdView) googleAdView).setCallToActionView(container.container.findViewById(container.callToActionId));
        }
        // For app-install ads the same icon ID fills the icon slot instead of the logo.
        if (container.iconId > 0) {
            ((NativeAppInstallAdView) googleAdView).setIconView(container.container.findViewById(container.iconId));
        }
        if (container.mainImageId > 0) {
            ((NativeAppInstallAdView) googleAdView).setImageView(container.container.findViewById(container.mainImageId));
        }
        googleAdView.setNativeAd(googleAd.getAppInstallAd());
    }

    @Override
    public String getIconUrl() {
        // Prefers the static ad, falls back to the Google ad, and returns null when neither is
        // held. The other getters below follow the same order.
        if (staticAd != null) {
            return staticAd.getIconImageUrl();
        } else if (googleAd != null) {
            return googleAd.getIconImageUrl();
        }
        return null;
    }

    public String getMainImageUrl() {
        if (staticAd != null) {
            return staticAd.getMainImageUrl();
        } else if (googleAd != null) {
            return googleAd.getMainImageUrl();
        }
        return null;
    }

    @Override
    public String getTitle2() {
        if (staticAd != null) {
            return staticAd.getTitle();
        } else if (googleAd != null) {
            return googleAd.getTitle();
        }
        return null;
    }

    @Override
    public String getActionText() {
        if (staticAd != null) {
            return staticAd.getCallToAction();
        } else if (googleAd != null) {
            return googleAd.getCallToAction();
        }
        return null;
    }

    @Override
    public String getDescription2() {
        if (staticAd != null) {
            return staticAd.getText();
        } else if (googleAd != null) {
            return googleAd.getText();
        }
        return null;
    }

    @Override
    public View getCoverView() {
        String url = getMainImageUrl();
        // With no image URL there is no cover view, and NativeAdRenderer leaves the main-image
        // slot as it was.
        if (TextUtils.isEmpty(url))
            return null;

        ImageView coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        // prepareCover runs before the image load starts.
        AdCounter.prepareCover(coverView);
        ImageLoader.load(coverView, url);
        return coverView;
    }

    @Override
    public View getAdChoicesView() {
        // The static branch needs a privacy click-through URL. Without one, control falls to the
        // Google branch, which returns null unless a Google ad is also held.
        if (staticAd != null && !TextUtils.isEmpty(staticAd.getPrivacyInformationIconClickThroughUrl())) {
            ImageView icon = new ImageView(context);
            // The icon is a 7 by 7 dp square. When no icon image URL is given, MoPub's default
            // privacy drawable is used.
            icon.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 7.0F), DensityUtil.dp2px(context, 7.0F)));
            if (TextUtils.isEmpty(staticAd.getPrivacyInformationIconImageUrl())) {
                icon.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context));
            } else {
                ImageLoader.load(icon, staticAd.getPrivacyInformationIconImageUrl());
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A handler is built on each click and opens the privacy URL with the listed
                    // actions, such as a deep link with fallback or the in-app or native browser.
                    UrlHandler urlHandler = new UrlHandler.Builder().withSupportedUrlActions(
                            UrlAction.IGNORE_ABOUT_SCHEME,
                            UrlAction.OPEN_NATIVE_BROWSER,
                            UrlAction.OPEN_IN_APP_BROWSER,
                            UrlAction.HANDLE_SHARE_TWEET,
                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                            UrlAction.FOLLOW_DEEP_LINK)
                            .build();
                    urlHandler.handleUrl(context, staticAd.getPrivacyInformationIconClickThroughUrl());
                }
            });
            return icon;
        } else if (googleAd != null) {
            if (googleAd.isNativeContentAd()) {
                // Side effect: the returned 50 by 15 dp Google view is stored in googleAdView for
                // bindView. A second call replaces it, so bindView fills the view created last.
                googleAdView = new NativeContentAdView(context);
                googleAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dp2px(context, 50.0F), DensityUtil.dp2px(context, 15.0F)));
                return googleAdView;
            } else if (googleAd.isNativeAppInstallAd()) {
                googleAdView = new NativeAppInstallAdView(context);
                googleAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dp2px(context, 50.0F), DensityUtil.dp2px(context, 15.0F)));
                return googleAdView;
            }
        }
        return null;
    }
}
