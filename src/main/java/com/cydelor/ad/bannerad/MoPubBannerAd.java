/*
 * Adapts a MoPubView banner to BannerAdBase. Each loadAd builds a new view for the stored ad unit
 * and maps its banner callbacks onto the listener that AdView installed. getView detaches the view
 * from any previous parent, and destroy tears it down on the view's thread.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydelor.ad.AdError2;

public class MoPubBannerAd extends BannerAdBase {
    private MoPubView moPubView = null;
    private boolean loaded = false;

    MoPubBannerAd(Context context, String adId) {
        super(context, adId);
    }

    public void loadAd() {
        // An empty ad unit returns without any callback.
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        loaded = false;
        moPubView = new MoPubView(this.context, null);
        moPubView.setAdUnitId(adId);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // Set before the listener runs, so isLoaded() already returns true inside
                // onLoaded, unlike in the AdMob and Facebook wrappers.
                loaded = true;
                if (listener != null) {
                    listener.onLoaded(MoPubBannerAd.this);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if (listener != null) {
                    // No numeric code is passed on here; -1 is sent, with errorCode.toString() as
                    // the message.
                    listener.onError(new AdError2(-1, errorCode.toString()));
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                if (listener != null) {
                    listener.onClicked(MoPubBannerAd.this);
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                // Expansion is what reports onShow; collapsing is ignored.
                if (listener != null) {
                    listener.onShow(MoPubBannerAd.this);
                }
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        moPubView.loadAd();
    }

    public void destroy() {
        if (moPubView != null) {
            final MoPubView view = moPubView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.destroy();
                    // The fields are cleared only if no later loadAd swapped in a new view before
                    // this Runnable ran.
                    if (moPubView == view) {
                        moPubView = null;
                        loaded = false;
                    }
                }
            });
        }
    }

    public View getView() {
        //避免重复添加，会抛出异常java.lang.IllegalStateException
        if (moPubView != null && moPubView.getParent() != null) {
            ((ViewGroup) moPubView.getParent()).removeView(moPubView);
        }
        return moPubView;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
