/*
 * Serves the app's own house ads. load fetches one ad for the placement from the ad server, and
 * show and click events are reported back to it. A successful response is stored in adInfo and
 * marks the ad loaded. It also triggers onLoaded and onShown together with a show report, so the
 * impression is counted at load time. Getters turn missing fields into empty strings, which
 * NativeAdRenderer skips, and bindView makes the whole container and each click view open the ad
 * link.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdError2;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.ImageUrlUtils;
import com.cydelor.ad.util.UrlOpener;
import com.cydelor.ad.server.AdApi;
import com.cydelor.ad.server.ApiClient;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.ad.AdCounter;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.common.network.ResponseCallback;

import java.util.Locale;

public class UfotoNativeAd extends NativeAd2 {

    UfotoNativeAdInfo adInfo;
    /**
     * Set only on a successful response and not reset in this class, since destroy does nothing.
     */
    boolean loaded;


    public UfotoNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        AdLog.debug("NativeAd House loadAd PlacementId: %s", placementId);
        // The base URL is set before the Retrofit client is obtained. The request carries the
        // placement ID and the device language code, e.g. "en".
        NetworkConfig.setBaseUrl("https://adslot.example");
        ApiClient.getRetrofit()
                .create(AdApi.class)
                .requestNativeAd(placementId, Locale.getDefault().getLanguage())
                .enqueue(new ResponseCallback<BaseModel<UfotoNativeAdInfo>>() {
                    @Override
                    protected void onSuccess(BaseModel<UfotoNativeAdInfo> result) {
                        // adInfo can still be null if the response carries no data; bindView and
                        // the getters check for that.
                        adInfo = result.data;
                        loaded = true;
                        adListener.onLoaded(UfotoNativeAd.this);
                        adListener.onShown(UfotoNativeAd.this);
                        reportEvent(1);
                    }

                    @Override
                    protected void onFailure(String err) {
                        AdLog.debug(err);
                        // Every failure reaches the listener as code 1 with "No fill."; the server
                        // message is only logged.
                        adListener.onError(new AdError2(1, "No fill."));
                    }
                });

    }

    // event: 1 = show, 2 = click
    private void reportEvent(final int event) {
        // The outcome of a report is only logged and is not retried.
        ApiClient.getRetrofit()
                .create(AdApi.class)
                .report(placementId, event)
                .enqueue(new ResponseCallback<BaseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseModel<String> result) {
                        AdLog.debug("success report house ad : %s show or click : %d", placementId, event);
                    }

                    @Override
                    protected void onFailure(String err) {
                        AdLog.debug("fail report house ad : %s show or click : %d ", placementId, event);
                    }
                });
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        // True after any successful response, even one without data.
        return loaded;
    }

    @Override
    public void bindView(NativeAd3 container) {
        if (adInfo == null || !loaded || container == null || container.clickViews.size() == 0)
            return;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(context, adInfo.adHref);
                adListener.onClicked(UfotoNativeAd.this);
                reportEvent(2);
            }
        };
        // The container root and every non-null click view share one listener. Each click opens
        // adHref, notifies the listener and reports event 2.
        container.container.setOnClickListener(onClickListener);
        for (View v : container.clickViews) {
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        if (adInfo == null || TextUtils.isEmpty(adInfo.adSmallImg)) {
            return "";
        }
        // Image URLs are built with a size from AdLimiter for this context. An empty small-image
        // field yields "" instead of a built URL.
        return ImageUrlUtils.buildUrl(adInfo.adSmallImg, AdLimiter.getImageSize(context));
    }

    public String getMainImageUrl() {
        if (adInfo == null) {
            // Only a missing adInfo yields "" here; the built URL decides whether getCoverView
            // returns a view.
            return "";
        }
        return ImageUrlUtils.buildUrl(adInfo.adBigImg, AdLimiter.getImageSize(context));
    }

    @Override
    public String getTitle2() {
        // Text getters return "" rather than null, so NativeAdRenderer leaves those slots
        // unchanged.
        if (adInfo == null || TextUtils.isEmpty(adInfo.adTitle)) {
            return "";
        }
        return adInfo.adTitle;
    }

    @Override
    public String getActionText() {
        if (adInfo == null || TextUtils.isEmpty(adInfo.adButton)) {
            return "";
        }
        return adInfo.adButton;
    }

    @Override
    public String getDescription2() {
        if (adInfo == null || TextUtils.isEmpty(adInfo.adContent)) {
            return "";
        }
        return adInfo.adContent;
    }

    @Override
    public View getCoverView() {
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
        // House ads offer no ad-choices view.
        return null;
    }
}
