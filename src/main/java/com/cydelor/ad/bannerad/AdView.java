/*
 * Hosts a banner slot that walks a prioritised list of ad network configurations and shows the
 * first banner that fills. load resolves the list once. It then either races the leading run of
 * sync-flagged levels against a wait timer, or falls back level by level through loadLevel, where
 * a failure, a skipped switch, a limit hit or a creation failure moves on to the next index.
 * Banners come from BannerAdFactory and sit in banners at the same index as their config, and
 * adShown stops a second sync banner from replacing one already shown. Each level's request, show
 * and click results gather in requestParams and are reported when destroy releases the banners.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdEventListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.NetworkUtil;
import com.cydelor.ad.server.AdItem;
import com.cydelor.bannerad.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// 按优先级依次加载各渠道banner广告的view
public class AdView extends RelativeLayout implements Ad2 {

    private Context context = null;

    private int adId;
    private BannerSize adSize;
    /**
     * load resolves this once per AdView and later calls reuse it; it stays null until a load gets
     * past the request and config checks.
     */
    private AdItem.AdInfo[] adInfos = null;
    private BannerAdBase banners[] = null;//该数组大小和adInfos长度一致
    /**
     * Set by showBanner and by the cached-banner branch of loadSyncAd; loadLevel never sets it,
     * and the sync callbacks and the timer check it so that at most one sync banner is shown.
     */
    private boolean adShown = false;
    private AdEventListener adListener;

    private int syncCount = 0;//同步加载变量，代表广告的前面多少（syncCount）为同步加载

    /**
     * Milliseconds the timer waits for level 0 after a later sync level fills; it comes from the
     * slot's AdItem, and a value of 0 or less disables sync loading.
     */
    private int waitTime = 0;
    /**
     * Nothing in this class ever resets this, so each AdView posts at most one timer.
     */
    private boolean timerStarted = false;

    /**
     * Keyed by level index; each value holds the tracking fields that trackEvent builds and
     * destroy reports for that level.
     */
    protected Map<Integer, Map<String, String>> requestParams = new HashMap<Integer, Map<String, String>>();


    public AdView(Context context, int id, BannerSize size) {
        super(context);
        this.context = context;
        adId = id;
        adSize = size;
    }

    /**
     * When the bannerSize attribute is missing, adSize stays null; an unrecognised value falls
     * back to MEDIUM, and a missing id attribute gives -1.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        adId = a.getInteger(R.styleable.AdView_id, -1);
        String adSizeStr = a.getString(R.styleable.AdView_bannerSize);
        if (!TextUtils.isEmpty(adSizeStr)) {
            switch (adSizeStr) {
                case "height_smart":
                    adSize = BannerSize.SMART;
                    break;
                case "height_small":
                    adSize = BannerSize.SMALL;
                    break;
                case "height_medium":
                    adSize = BannerSize.MEDIUM;
                    break;
                case "height_large":
                    adSize = BannerSize.LARGE;
                    break;
                default:
                    adSize = BannerSize.MEDIUM;
                    break;
            }
        }
        a.recycle();
    }

    public void setAdId(int id) {
        adId = id;
    }

    public void setAdSize(BannerSize size) {
        adSize = size;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }


    /**
     * 按配置的优先级加载banner广告
     * 1，先使用配置表里面已经配置好的广告
     * 2，配置表没有时，使用缓存或本地默认的广告配置（getCachedAdInfos）
     * 前两个广告都为同步加载且waitTime大于0时，前面连续的同步广告一起加载
     */
    public void load() {
        // Without a network, nothing is requested and no listener callback fires.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            AdLog.debug("network is not connected,stop request !");
            return;
        }

        // Calls resolve adInfos, check and record the request until one gets past the checks and
        // allocates banners. Later calls reuse them.
        if (adInfos == null) {
             //同一个adView多次loadAd，设置权重不再改变
            adInfos = AdSdk.getInstance().getAdInfos(adId);

            //再次检查adId广告是否允许被请求，不允许就直接返回
            if (AdSdk.getInstance().getAdConfig() != null && !AdSdk.getInstance().getAdConfig().canRequest(context, adId)) {
                // Reset so that the next load resolves the list and checks the request again,
                // instead of treating this attempt as done.
                adInfos = null;
                return;
            }
            if (AdSdk.getInstance().getAdConfig() != null) {
                AdSdk.getInstance().getAdConfig().recordRequest(context, adId);
            }

            // A live config for the slot wins; otherwise the cached or built-in list is used, and
            // waitTime keeps 0 if no cached item exists.
            if (adInfos != null && adInfos.length >= 1) {
                waitTime = AdSdk.getInstance().getAdItem(adId).waitTime;
            } else {//使用缓存的数据或本地默认数据
                adInfos = AdSdk.getInstance().getCachedAdInfos(adId);
                if (AdSdk.getInstance().getCachedAdItem(adId) != null) {
                    waitTime = AdSdk.getInstance().getCachedAdItem(adId).waitTime;
                }
            }

            //adInfos为空时直接返回错误，下面很多地方adInfos没有进行空判断
            if (adInfos == null || adInfos.length < 1) {
                if (adListener != null) {
                    adListener.onError(AdError2.NO_CONFIG);
                }
                adInfos = null;
                return;
            }

            // One slot per level, filled lazily by loadSyncAd and loadLevel through
            // BannerAdFactory.
            banners = new BannerAdBase[adInfos.length];
        }

        //前两个广告都为同步加载且waitTime大于0时，同步加载前面连续的同步广告
        if (waitTime > 0 && adInfos.length > 1 && adInfos[0].isSync() && adInfos[1].isSync()) {
            // Counts the leading sync levels and starts each one at once. For example, flags sync,
            // sync, async, sync give syncCount 2, so the last sync level is only reached through
            // loadLevel(2).
            syncCount = 0;
            for(int i =0; i< adInfos.length; i++) {
                if (!adInfos[i].isSync()) {
                    break;
                }
                syncCount++;
                loadSyncAd(i);
            }
            // Levels that loadSyncAd skipped leave their banner null, so if every sync level was
            // skipped, this falls straight through to loadLevel(syncCount).
            checkSyncLoadOver();
        } else {//否则逐级加载，一个加载失败就加载下一个
            loadLevel(0);
        }
    }

    //同步加载第index个广告
    private void loadSyncAd(final int index) {
        // Does nothing once a banner is shown, so a cached hit at an earlier index keeps the later
        // sync levels from loading.
        if(index < adInfos.length && adInfos[index] != null && !adShown) {
            AdLog.debug("%d BannerAd loadAd level %d , sync load", adId, index);

            // When this returns true, the level is skipped and the other sync levels carry on.
            if (AdSwitchManager.isSwitchOpen(adInfos[index].type)) { //当前渠道开关为关，不加载广告，继续下一级渠道的加载
                AdLog.debug("%d banner index\uff1a %d, channelId :  %d switch is close", adId, index, adInfos[index].type);
            }else if(AdLimiter.isOverLimit(context, adId, adInfos[index])) {// 超过限制，不加载
                AdLog.debug("%d BannerAd level %d exceed the limit,load next level ", adId, index);
            } else {
                // A factory cache hit may hand back a banner that has already loaded, and that
                // banner is shown without a new request.
                if (banners[index] == null) {
                    AdLog.debug("%d BannerAdFactory.make: %s", this.adId, adInfos[index].toString());
                    banners[index] = BannerAdFactory.make(context, adInfos[index], adSize);	//取缓存广告
                }

                if (banners[index] == null) {
                    AdLog.debug("%d BannerAd loadAd %d, onError %s", this.adId, index, AdError2.CREATE_FAILED.toString());
                } else if (banners[index].isLoaded()) {
                    AdLog.debug("%d BannerAd loadAd level %d by cache.", this.adId, index);

                    // 有缓存直接点亮
                    if (banners[index].getView() != null) {
                        // Marks the slot as shown before adding the view; unlike showBanner, this
                        // branch does not raise the AdLimiter show count.
                        adShown = true;
                        removeAllViews();
                        addView(banners[index].getView());
                        if (adListener != null) {
                            adListener.onLoaded(banners[index]);
                        }
                    }
                } else {
                    // now load the view
                    banners[index].setListener(new AdEventListener() {
                        @Override
                        public void onLoaded(Ad2 ad) {
                            trackEvent(index, "request", "filled");

                            AdLog.debug("%d BannerAd loadAd %d, sync load success", adId, index);
                            banners[index] = (BannerAdBase) ad;

                            if(index == 0 || banners[0] == null || banners[0].failed) {  //第一个加载成功或第一个已失败时直接展示，否则计时等待第一个
                                loadBannerAt(index);
                            } else { //timer control
                                // Level 0 is still pending, so this banner waits up to waitTime
                                // for it. For example, if level 1 fills first and level 0 then
                                // fails, index 0's onError sees timerStarted and shows level 1
                                // through checkSyncLoadDone.
                                startTimer();
                            }
                        }

                        @Override
                        public void onClicked(Ad2 ad) {
                            trackEvent(index, "click", "1");
                            AdLog.debug("%d BannerAd loadAd %d, onClicked", adId, index);
                            if (adListener != null) {
                                adListener.onClicked(ad);
                            }
                        }

                        @Override
                        public void onShow(Ad2 ad) {
                            trackEvent(index, "show", "1");
                            if (adListener != null) {
                                adListener.onShow(ad);
                            }
                        }

                        @Override
                        public void onError(AdError2 errno) {
                            trackEvent(index, "request", "no_fill");
                            // Records the failure on the banner itself, so that checkSyncLoadOver
                            // can tell failed levels from ones still loading.
                            banners[index].failed = true;
                            AdLog.debug("%d BannerAd loadAd %d, onError %s", adId, index, errno.toString());

                            //第一个失败且计时已开始时，展示已加载好的同步广告
                            if (index == 0 && timerStarted) {
                                checkSyncLoadDone();
                            } else {
                                // Otherwise the load moves past the sync block only if every sync
                                // level has now failed or was never created.
                                checkSyncLoadOver();
                            }
                        }
                    });

                    banners[index].loadAd();
                    // Written after loadAd, so a fill or error callback that arrives later
                    // overwrites this result; a level that never answers reports no_response.
                    trackEvent(index, "request", "no_response");
                }
            }
        }
    }

    /* if all sync loads failed, load the next level */
    private void checkSyncLoadOver() {
        // A banner already on screen ends the sync race, so no further level is requested.
        if (adShown) {
            return;
        }

        // Any sync banner that exists and has not failed is still pending or already loaded, so
        // the method waits for its callback.
        for (int i = 0; i < syncCount; ++i) {
            if (banners[i] != null && !banners[i].failed) {
                return;
            }
        }
        //同步广告都失败了，加载后面的广告
        AdLog.debug("%d Banner ads sync load over, load next level ", adId);
        loadLevel(syncCount);
    }

    private void startTimer() {
        if (adShown || timerStarted) {
            return;
        }
        timerStarted = true;

        AdLog.debug("start timer ,wait %d", waitTime);
        // Runs on the main looper after waitTime ms. It shows the lowest-index loaded sync banner,
        // and only if none is shown does it move on to the levels after the sync block.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLog.debug("timer is done");
                checkSyncLoadDone();
                if (!adShown) { //a timeout, just load next
                    loadLevel(syncCount);
                }
            }
        }, waitTime);
    }

    private void checkSyncLoadDone() {
        if (adShown) {
            return;
        }
        AdLog.debug("%d  Banner check all sync load", adId);

        // Scans from index 0 so that the highest-priority loaded sync banner wins; if none is
        // loaded, it returns without showing or loading anything.
        for (int i = 0; i < syncCount; ++i) {
            if (banners[i] != null && banners[i].isLoaded()) {
                loadBannerAt(i);
                return;
            }
        }
    }

    private void loadBannerAt( int index) {
        if (!adShown) {
            showBanner(index);
        }
    }

    private void showBanner(int index) {
        // Set before the null checks, so a banner without a view still ends the sync race with
        // nothing shown.
        adShown = true;
        AdLog.debug("%d BannerAd loadAd index :%d, loaded done !!!", adId, index);
        BannerAdBase banner = banners[index];

        if (banner != null && banner.getView() != null) {
            removeAllViews();
            addView(banner.getView());
            if (adListener != null) {
                adListener.onLoaded(banner);
            }
            // Counts a show for this level, using the same context, adId and info that isOverLimit
            // is given before loading.
            AdLimiter.increaseShowCount(context, adId, adInfos[index]);
        }
    }

    public void destroy() {
        AdLog.debug("%d BannerAd destroy", adId);

        if (banners != null) {
            for (int i = 0; i < banners.length; ++i) {
                BannerAdBase banner = banners[i];
                if (banner != null) {
                    // Reports each level's tracked results under the banner's own network key. It
                    // then hands the banner back to the factory, which keeps a cached banner until
                    // expiry instead of destroying it at once.
                    if (requestParams.get(i) != null && context != null) {
                        AdSdk.reportEvent(context, banner.adId, requestParams.get(i));
                    }
                    BannerAdFactory.release(banner);
                }
            }
        }
    }

    private void loadLevel(final int level) {
        // Running past the last level reports NO_FILL. For example, with three levels where level
        // 0 is switched off, level 1 fails to create and level 2 errors, the calls go 0, 1, 2, 3
        // and end here.
        if (level >= adInfos.length) {
            if (adListener != null) {
                adListener.onError(AdError2.NO_FILL);
            }
            return;
        }

        AdLog.debug("%d BannerAd loadAd level %d", adId, level);
        // Each skip recurses to the next index on the same call stack.
        if (adInfos[level] == null) {
            loadLevel(level + 1);
        } else if (AdSwitchManager.isSwitchOpen(adInfos[level].type)) { //当前渠道开关为关，不加载广告，继续下一级渠道的加载
            AdLog.debug("%d Banner index\uff1a %d, channelId :  %d switch is close", adId, level, adInfos[level].type);
            loadLevel(level + 1);
        } else if (AdLimiter.isOverLimit(context, adId, adInfos[level])) {// 超过限制，加载下一级
            AdLog.debug("%d BannerAd level %d exceed the limit,load next level ", adId, level);
            loadLevel(level + 1);
        } else {
            if (banners[level] == null) {
                AdLog.debug("%d BannerAdFactory.make: %s", this.adId, adInfos[level].toString());
                banners[level] = BannerAdFactory.make(context, adInfos[level], adSize);	//取缓存广告
            }

            if (banners[level] == null) {
                AdLog.debug("%d BannerAd loadAd %d, onError %s", this.adId, level, AdError2.CREATE_FAILED.toString());
                loadLevel(level + 1);
            } else if (banners[level].isLoaded()) {
                AdLog.debug("%d BannerAd loadAd level %d by cache.", this.adId, level);
                if (banners[level].getView() != null) {
                    removeAllViews();
                    addView(banners[level].getView());
                    if (adListener != null) {
                        adListener.onLoaded(banners[level]);
                    }
                }
            } else {
                // now load the view
                banners[level].setListener(new AdEventListener() {
                    @Override
                    public void onLoaded(Ad2 ad) {
                        trackEvent(level, "request", "filled");

                        AdLog.debug("%d BannerAd loadAd %d, onLoaded", adId, level);
                        // Unlike the sync path, every fill here replaces the current view and
                        // raises the show count without checking adShown.
                        BannerAdBase banner = (BannerAdBase) ad;
                        if (banner.getView() != null) {
                            removeAllViews();
                            addView(banner.getView());
                            if (adListener != null) {
                                adListener.onLoaded(ad);
                            }
                            AdLimiter.increaseShowCount(context, adId, adInfos[level]);
                        }
                    }

                    @Override
                    public void onClicked(Ad2 ad) {
                        trackEvent(level, "click", "1");
                        AdLog.debug("%d BannerAd loadAd %d, onClicked", adId, level);
                        if (adListener != null) {
                            adListener.onClicked(ad);
                        }
                    }

                    @Override
                    public void onShow(Ad2 ad) {
                        trackEvent(level, "show", "1");
                        if (adListener != null) {
                            adListener.onShow(ad);
                        }
                    }

                    @Override
                    public void onError(AdError2 errno) {
                        trackEvent(level, "request", "no_fill");

                        AdLog.debug("%d BannerAd loadAd %d, onError %s", adId, level, errno.toString());
                        // Falls back to the next priority level; the error reaches adListener only
                        // as NO_FILL once all levels have run out.
                        loadLevel(level + 1);
                    }
                });

                banners[level].loadAd();
                trackEvent(level, "request", "no_response");
            }
        }
    }

    private void trackEvent(int index, String event, String result) {
        // The map for a level is created on its first event and holds the tracking version, the
        // device country and the slot id.
        if (requestParams.get(index) == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("apiVersion", "v1_2");
            params.put("country", Locale.getDefault().getCountry());
            params.put("slotId", adId + "");
            requestParams.put(index, params);
        }

        // Clicks and shows are counters, so the passed result is replaced by the running count;
        // for example, a third click stores "3". Other events keep only their latest result.
        if ("click".equals(event)) {
            int clickCount = requestParams.get(index).containsKey("click") ?
                    Integer.parseInt(requestParams.get(index).get("click")) + 1 : 1;
            result = clickCount + "";
        } else if ("show".equals(event)) {
            int showCount = requestParams.get(index).containsKey("show") ?
                    Integer.parseInt(requestParams.get(index).get("show")) + 1 : 1;
            result = showCount + "";
        }

        requestParams.get(index).put(event, result);
    }
}
