/*
 * Runs a priority waterfall of native ad sources for one slot. The first loadAd fetches the slot's
 * AdInfo list, live or else cached, and sizes the ads array to match it. NativeAdFactory creates
 * the adapters lazily, and later loads reuse them. When waitTime is positive and the first two
 * levels are sync, the leading sync levels load in parallel; otherwise levels load one at a time
 * through loadLevel. The first ad to win becomes currentAd, is rendered if a renderer exists, and
 * is reported to adListener. Per-level stats gather in statsMap and are reported in destroy.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdEventListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeAdLoader implements Ad2 {
    private Context context = null;
    private int slotId = -1;
    private AdEventListener adListener = null;
    private AdItem.AdInfo[] adInfos = null;
    private NativeAd2[] ads = null;
    private NativeAd2 currentAd = null;
    private NativeAdRenderer renderer = null;
    /**
     * Set once an ad wins; tryShowAd and the timer check it so that only the first winner is
     * reported per loadAd.
     */
    private boolean adShown = false;
    /**
     * Counts the leading sync levels started in parallel; it is also the index where sequential
     * loading resumes.
     */
    private int syncLoadCount = 0;
    /**
     * Milliseconds the timer waits for level 0 after a lower sync level fills; 0 turns parallel
     * loading off.
     */
    private int waitTime = 0;
    private boolean timerStarted = false;
    private boolean syncStarted = false;

    /**
     * Keyed by level index; each inner map holds fixed fields plus the request, show and click
     * entries.
     */
    protected Map<Integer, Map<String, String>> statsMap = new HashMap<>();

    public NativeAdLoader(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    public void renderAd(NativeAd3 nativeAd) {
        AdLog.debug("%d NativeAd renderAd", slotId);
        renderer = new NativeAdRenderer(nativeAd);

        // If an ad has already won, it is drawn now; otherwise onAdLoaded draws it when it
        // arrives.
        if (currentAd != null) {
            currentAd.setViewWidth(nativeAd.adView.getWidth());
            renderer.render(currentAd);
        }
    }

    public void loadAd() {
        // Without a network the call returns with no callback at all.
        if (!NetworkUtil.isNetworkConnected(context)) {
            AdLog.debug("network is not connected,stop request !");
            return;
        }

        AdLog.debug("%d NativeAd loadAd start", slotId);
        // Per-load state is reset on every call, while adInfos, ads and statsMap are kept.
        currentAd = null;
        renderer = null;
        adShown = false;
        timerStarted = false;
        syncLoadCount = 0;
        syncStarted = false;

        // Config is read only on the first call, so canRequest and recordRequest gate only that
        // first request.
        if (adInfos == null) {
            if (AdSdk.getInstance().getAdConfig() != null && !AdSdk.getInstance().getAdConfig().canRequest(context, slotId)) {
                return;
            }
            if (AdSdk.getInstance().getAdConfig() != null) {
                AdSdk.getInstance().getAdConfig().recordRequest(context, slotId);
            }

            adInfos = AdSdk.getInstance().getAdInfos(slotId);
            // Falls back to cached infos; waitTime is taken from the cached item only if one
            // exists.
            if (adInfos == null || adInfos.length < 1) {
                adInfos = AdSdk.getInstance().getCachedAdInfos(slotId);

                if (AdSdk.getInstance().getCachedAdItem(slotId) != null) {
                    waitTime = AdSdk.getInstance().getCachedAdItem(slotId).waitTime;
                }
            } else {
                waitTime = AdSdk.getInstance().getAdItem(slotId).waitTime;
            }

            if (adInfos == null || adInfos.length < 1) {
                if (adListener != null) {
                    adListener.onAdError(AdError2.NO_CONFIG);
                }
                return;
            }

            // Sized like adInfos, so index i addresses the same level in both arrays.
            ads = new NativeAd2[adInfos.length];
        }

        // Example: with waitTime 3000 and types [sync, sync, sync, async], levels 0 to 2 start
        // together, syncLoadCount becomes 3, and level 3 is the sequential fallback.
        if (waitTime > 0 && adInfos.length > 1 && adInfos[0].isSync() && adInfos[1].isSync()) {
            for (int i = 0; i < adInfos.length; i++) {
                if (adInfos[i].isSync()) {
                    syncLoadCount += 1;
                    loadSyncLevel(i);
                } else {
                    break;
                }
            }
            // If no sync level actually sent a request and none was served from cache, loading
            // goes straight to the first level after the sync run.
            if (!syncStarted && !adShown) {
                loadLevel(syncLoadCount);
            }
        } else {
            loadLevel(0);
        }
    }

    private void loadSyncLevel(final int level) {
        if (level >= adInfos.length || adInfos[level] == null) {
            return;
        }

        AdLog.debug("%d NativeAd loadAd level %d,sync load", slotId, level);
        if (ads[level] == null) {
            AdLog.debug("%d NativeAdFactory.make: %s", slotId, adInfos[level].toString());
            ads[level] = NativeAdFactory.make(context, adInfos[level]);
        }

        if (ads[level] == null) {
            AdLog.debug("%d NativeAd loadAd %d, onError %s", slotId, level, "unknown channelId");
        } else if (AdSwitchManager.isSwitchOpen(adInfos[level].type)) {
            AdLog.debug("%d NativeAd index\uff1a %d, channelId :  %d switch is close", slotId, level, adInfos[level].type);
        } else if (AdLimiter.isOverLimit(context, slotId, adInfos[level])) {
            AdLog.debug("%d NativeAd level %d exceed the limit,load next level ", slotId, level);
        } else if (ads[level].isLoaded()) {
            AdLog.debug("%d NativeAd loadAd level %d by cache.", slotId, level);
            tryShowAd(level);
            adShown = true;
        } else {
            ads[level].setAdListener(new AdEventListener() {
                @Override
                public void onAdLoaded(Ad2 ad) {
                    AdLog.debug("%d  native index : %d ,sync load success", slotId, level);
                    recordStat(level, "request", "filled");


                    // Level 0 is shown at once; a lower level is shown at once only if level 0 has
                    // no adapter or has already failed, and otherwise it waits on the timer.
                    if (level == 0 || ads[0] == null || ads[0].noFill) {
                        tryShowAd(level);
                    } else {
                        startTimer();
                    }
                }

                @Override
                public void onAdClicked(Ad2 ad) {
                    if (adListener != null) {
                        adListener.onAdClicked(ad);
                    }
                    recordStat(level, "click", "1");
                }

                @Override
                public void onAdShown(Ad2 ad) {
                    if (adListener != null) {
                        adListener.onAdShown(ad);
                        // Shows are recorded with the limiter only when an outer listener exists.
                        AdLimiter.recordShow(context, slotId, adInfos[level]);
                    }
                    recordStat(level, "show", "1");
                }

                @Override
                public void onAdError(AdError2 error) {
                    AdLog.debug("%d NativeAd loadAd %d, onError %s", slotId, level, error.toString());
                    recordStat(level, "request", "no_fill");
                    // onSyncLoadsFinished needs every started sync level to carry this flag before
                    // it moves on.
                    ads[level].noFill = true;
                    // check every sync ads is no_fill
                    if (level == 0 && timerStarted) {
                        // A running timer means a lower level has already filled, so level 0
                        // failing lets that ad show without waiting.
                        checkSyncAds();
                    } else {
                        onSyncLoadsFinished();
                    }
                }
            });

            // Cleared before the request so a failure from an earlier loadAd does not count.
            ads[level].noFill = false;
            syncStarted = true;
            ads[level].loadAd();
            // Marks the request as pending; a later callback replaces the entry with filled or
            // no_fill.
            recordStat(level, "request", "no_response");
        }
    }

    private void recordStat(int level, String key, String value) {
        // The first stat for a level seeds its map with the API version, the device country and
        // the slot id.
        if (statsMap.get(level) == null) {
            Map<String, String> stat = new HashMap<String, String>();
            stat.put("apiVersion", "v1_2");
            stat.put("country", Locale.getDefault().getCountry());
            stat.put("slotId", "" + slotId);
            statsMap.put(level, stat);
        }
        if ("click".equals(key)) {
            // Clicks and shows ignore the passed value and count up instead, e.g. a third click
            // stores "3".
            int clickCount = (statsMap.get(level).containsKey("click")) ? (Integer.parseInt(statsMap.get(level).get("click")) + 1) : 1;
            value = "" + clickCount;
        } else if ("show".equals(key)) {
            int showCount = (statsMap.get(level).containsKey("show")) ? (Integer.parseInt(statsMap.get(level).get("show")) + 1) : 1;
            value = "" + showCount;
        }
        statsMap.get(level).put(key, value);
    }

    private void checkSyncAds() {
        AdLog.debug("%d  native check all sync load", slotId);
        // Scans in priority order, so the highest-priority loaded sync ad wins.
        for (int i = 0; i < syncLoadCount; i++) {
            if (ads[i] != null && ads[i].isLoaded()) {
                tryShowAd(i);
                return;
            }
        }
    }

    private void onSyncLoadsFinished() {
        // Returns while any started sync level is still pending or filled; levels without an
        // adapter count as failed.
        for (int i = 0; i < syncLoadCount; i++) {
            if (ads[i] != null && !ads[i].noFill) {
                return;
            }
        }

        AdLog.debug("%d Native ads sync load over, load next level ", slotId);
        // syncLoadCount ,next level index
        loadLevel(syncLoadCount);
    }

    private void startTimer() {
        // Both guards keep this to at most one timer per loadAd.
        if (adShown || timerStarted) return;

        timerStarted = true;
        AdLog.debug("%d native ad start timer ,wait %d", slotId, waitTime);
        // Posted on the main looper, so the check runs on the UI thread after waitTime ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLog.debug("timer is done");
                // checkSyncAds may pick a filled lower level; if nothing has filled, sequential
                // loading resumes after the sync levels.
                if (adShown) return;

                checkSyncAds();
                if (!adShown) {
                    loadLevel(syncLoadCount);
                }
            }
        }, waitTime);
    }

    private void tryShowAd(int level) {
        if (adShown) return;

        onAdLoaded(level);
    }

    private void loadLevel(final int level) {
        // Past the last level means every level failed or was skipped, so NO_FILL is reported.
        if (level >= adInfos.length) {
            if (adListener != null) {
                adListener.onAdError(AdError2.NO_FILL);
            }
            return;
        }
        AdLog.debug("%d NativeAd loadAd level %d", slotId, level);
        // A null entry in the config is skipped.
        if (adInfos[level] == null) {
            loadLevel(level + 1);
            return;
        }

        if (ads[level] == null) {
            AdLog.debug("%d NativeAdFactory.make: %s", slotId, adInfos[level].toString());
            ads[level] = NativeAdFactory.make(context, adInfos[level]);
        }
        if (ads[level] == null) {
            // An adapter the factory could not make is treated like a request error, and loading
            // moves to the next level.
            onLevelError(level, AdError2.UNKNOWN_CHANNEL);
        } else if (AdSwitchManager.isSwitchOpen(adInfos[level].type)) {
            AdLog.debug("%d NativeAd index\uff1a %d, channelId :  %d switch is close", slotId, level, adInfos[level].type);
            loadLevel(level + 1);
        } else if (AdLimiter.isOverLimit(context, slotId, adInfos[level])) {
            AdLog.debug("%d NativeAd level %d exceed the limit,load next level ", slotId, level);
            loadLevel(level + 1);
        } else if (ads[level].isLoaded()) {
            AdLog.debug("%d NativeAd loadAd level %d by cache.", slotId, level);
            onAdLoaded(level);
        } else {
            ads[level].setAdListener(new AdEventListener() {
                @Override
                public void onAdLoaded(Ad2 ad) {
                    NativeAdLoader.this.onAdLoaded(level);
                    recordStat(level, "request", "filled");
                }

                @Override
                public void onAdClicked(Ad2 ad) {
                    recordStat(level, "click", "1");
                    if (adListener != null) {
                        adListener.onAdClicked(ad);
                    }
                }

                @Override
                public void onAdShown(Ad2 ad) {
                    recordStat(level, "show", "1");
                    if (adListener != null) {
                        adListener.onAdShown(ad);
                        AdLimiter.recordShow(context, slotId, adInfos[level]);
                    }
                }

                @Override
                public void onAdError(AdError2 error) {
                    // Failure recurses to the next level, so levels are tried one at a time in
                    // order.
                    onLevelError(level, error);
                    recordStat(level, "request", "no_fill");
                }
            });
            ads[level].loadAd();
            recordStat(level, "request", "no_response");
        }
    }

    private void onAdLoaded(int level) {
        AdLog.debug("%d NativeAd loadAd index : %d ,loaded done !!! .", slotId, level);
        // currentAd is what renderAd draws if it is called later.
        currentAd = ads[level];
        adShown = true;
        if (renderer != null) {
            renderer.render(currentAd);
        }

        if (adListener != null) {
            adListener.onAdLoaded(currentAd);
        }
    }

    private void onLevelError(int level, AdError2 error) {
        AdLog.debug("%d NativeAd loadAd %d, onError %s", slotId, level, error.toString());
        loadLevel(level + 1);
    }

    public void destroy() {
        AdLog.debug("%d NativeAd destroy", slotId);
        if (ads != null) {
            for (int i = 0; i < ads.length; i++) {
                NativeAd2 ad = ads[i];
                // Stats are reported only for levels that have an adapter and recorded entries,
                // but every array slot, null or not, is passed to NativeAdFactory.release.
                if (ad != null && statsMap.get(i) != null && context != null) {
                    AdSdk.reportEvent(context, ad.placementId, statsMap.get(i));
                }
                NativeAdFactory.release(ad);
            }
        }
    }
}
