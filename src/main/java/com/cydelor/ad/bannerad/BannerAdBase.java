/*
 * Holds the state shared by each network's banner wrapper: the context and ad unit key given at
 * construction, the listener that AdView sets before loadAd, and a failed flag that AdView's sync
 * path sets on error. Subclasses supply loading, the view, the load state and teardown.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdEventListener;

// base class for different banner ad implementations
abstract class BannerAdBase implements Ad2 {
    Context context = null;
    String adId = null;
    AdEventListener listener = null;
    boolean failed = false; //标志自己加载广告结果，有否error

    //一个adView可以关联多个bannerAd实例
    BannerAdBase(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    abstract public void loadAd();

    abstract public void destroy();

    abstract public View getView();

    abstract public boolean isLoaded();
}
