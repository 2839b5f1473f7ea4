/*
 * Runs a waterfall of interstitial ad channels for one slot and exposes the winning one through
 * show() and the state queries. load() fetches the slot's ordered entries once. It then either
 * starts every leading sync entry in parallel, or walks the entries one by one and moves on after
 * a skip or an error. Each channel gets its own listener that feeds back into this manager,
 * forwards shown, clicked, dismissed and impression events to the caller, and tallies per-level
 * statistics. The loaded flag stops further selection after the first pick, and destroy() reports
 * the statistics, frees the channels and mutes later callbacks.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.NetworkUtil;
import com.cydelor.ad.server.AdItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InterstitialAdManager implements Ad2
{
    /**
     * Slot entries in priority order, where the index doubles as the level. They are fetched on
     * the first load() only and reused by later calls.
     */
    private AdItem.AdInfo[] adInfos = null;

    /**
     * Parallel to adInfos and sized from it; channels are created lazily per level and kept for
     * reuse on later loads.
     */
    private InterstitialAdChannel[] channels = null;

    /**
     * The channel that show() and the state queries consult: the pending channel during sequential
     * loading, and the chosen one after a fill.
     */
    private InterstitialAdChannel currentAd = null;

    private boolean destroyed = false;

    /**
     * Set once a channel is chosen; while it is true, selectAd, checkSyncAds, loadNextLevel and
     * startTimer do nothing.
     */
    private boolean loaded = false;

    /**
     * Number of leading sync entries, which is also the level that sequential loading resumes from
     * once the sync group is exhausted.
     */
    private int syncLoadCount = 0;

    /**
     * Stays false when every leading sync entry was skipped, so load() can go straight to
     * sequential loading.
     */
    private boolean syncStarted = false;

    /**
     * Milliseconds the timer waits for level 0 after a lower-priority sync channel fills; zero
     * disables parallel loading.
     */
    private int waitTime = 0;

    /**
     * Prevents a second timer from being posted, and tells a level 0 error to resolve the sync
     * group at once instead of waiting.
     */
    private boolean timerStarted = false;

    /**
     * Statistics keyed by level; each map is filled by recordEvent and reported in destroy().
     */
    protected Map<Integer, Map<String, String>> eventStats = new HashMap<Integer, Map<String, String>>();

    private InterstitialListener2 listener;

    private Activity activity;

    private int slotId;

    public InterstitialAdManager(Activity activity,int slotId)
    {
        this.activity = activity;
        this.slotId = slotId;
    }


    public void setListener(InterstitialListener2 listener)
    {
        this.listener = listener;
    }

    public void load()
    {
        // A negative slot id returns without calling the listener, as do a lost network connection
        // and a config that refuses the request.
        if (slotId < 0)
        {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(activity))
        {
            AdLog.debug("network is not connected,stop request !");
            return;
        }
        // Configuration is resolved only on the first call, and the request is counted against the
        // config before the lookup.
        if (adInfos == null)
        {
            if (AdSdk.getInstance().getAdConfig() != null && !AdSdk.getInstance().getAdConfig().canRequest(activity, slotId))
            {
                return;
            }
            if (AdSdk.getInstance().getAdConfig() != null)
            {
                AdSdk.getInstance().getAdConfig().recordRequest(activity, slotId);
            }

            adInfos = AdSdk.getInstance().getAdInfos(slotId);
            // When the live config is empty, the cached pool is used instead, and waitTime comes
            // from whichever item supplied the entries.
            if (adInfos == null || adInfos.length < 1)
            {
                //尝试从缓存中的广告池读取配置
                adInfos = AdSdk.getInstance().getCachedAdInfos(slotId);
                if (AdSdk.getInstance().getCachedAdItem(slotId) != null)
                {
                    waitTime = AdSdk.getInstance().getCachedAdItem(slotId).waitTime;
                }
            } else
            {
                waitTime = AdSdk.getInstance().getAdItem(slotId).waitTime;
            }
            // With both sources empty, the caller hears "Ad Config error." and no channels are
            // allocated.
            if (adInfos == null || adInfos.length < 1)
            {
                if (listener != null)
                {
                    listener.onError("Ad Config error.");
                }
                return;
            }
            channels = new InterstitialAdChannel[adInfos.length];
        }
        // Parallel mode needs a positive waitTime and sync entries in the first two places.
        // Example: entries [sync, sync, sync, async] give syncLoadCount 3 and start levels 0 to 2
        // together.
        if (waitTime > 0 && adInfos.length > 1 && adInfos[0].isSync() && adInfos[1].isSync())
        {
            //同时加载开头连续的同步渠道
            loaded = false;
            // These are reset on each call, so a repeated load() recounts the group and can select
            // again.
            syncLoadCount = 0;
            syncStarted = false;
            for (int i = 0; i < adInfos.length; i++)
            {
                if (adInfos[i].isSync())
                {
                    syncLoadCount++;
                    loadSyncAd(i);
                } else
                {
                    break;
                }
            }
            // If every sync entry was skipped inside loadSyncAd, no callback will arrive, so the
            // first entry after the group is tried directly.
            if (!syncStarted)
            {
                loadAsyncAd(syncLoadCount);
            }

        } else
        {
            //否则按顺序逐级加载
            loadAsyncAd(0);
        }


    }

    /**
     * Starts one member of the parallel group. Unlike loadAsyncAd, it does not advance on a skip:
     * the caller's loop and syncStarted handle that, and a skipped level whose slot stays null
     * counts as failed in loadNextLevel.
     */
    private void loadSyncAd(final int level)
    {
        if (level >= adInfos.length)
        {
            if (listener != null)
            {
                listener.onError("No fill.");
            }
            return;
        }
        AdLog.debug("%d InterstitialAds loadAd level %d ,sync load", slotId, level);
        if (adInfos[level] == null)
        {
            return;
        }
        if (AdSwitchManager.isSwitchOpen(adInfos[level].type))
        {
            AdLog.debug("%d Interstitial index\uff1a %d, channelId :  %d switch is close", slotId, level, adInfos[level].type);
            return;
        }
        if (AdLimiter.isOverLimit(activity, slotId, adInfos[level]))
        {
            AdLog.debug("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            return;
        }

        if (channels[level] == null)
        {
            AdLog.debug("%d InterstitialAdFactory.make: %s", slotId, adInfos[level].toString());
            channels[level] = InterstitialAdFactory.createInterstitialAd(activity, adInfos[level]);
        }

        if (channels[level] == null)
        {
            AdLog.debug("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdError2.CREATE_AD_FAILED.toString());
            return;
        }
        channels[level].setListener(new InterstitialListener2()
        {

            @Override
            public void onLoaded()
            {
                recordEvent(level, "request", "filled");
                AdLog.debug("%d Interstitial index : %d, sync load success", slotId, level);
                // Level 0 has top priority, so its fill wins at once. A lower level also wins at
                // once when level 0 has no channel or has already failed; otherwise the timer
                // gives level 0 up to waitTime to finish.
                if (level == 0 || channels[0] == null || channels[0].loadFailed)
                {
                    selectAd(level);
                } else
                {
                    //启动定时器 ，检测其他同步加载的广告是否加载完成
                    startTimer();
                }
            }

            @Override
            public void onError(String msg)
            {
                recordEvent(level, "request", "no_fill");
                AdLog.debug("%d Interstitial loadAd %d, onError %s", slotId, level, msg);
                if (!destroyed)
                {
                    // Marking the failure lets loadNextLevel and the timer's check see this level
                    // as finished.
                    channels[level].loadFailed = true;
                    // The timer only starts after a lower level fills, so a level 0 error at that
                    // point picks the best loaded level now instead of waiting.
                    if (level == 0 && timerStarted)
                    {
                        checkSyncAds();
                    } else
                    {
                        // Sequential loading begins only after every sync channel has failed.
                        loadNextLevel();
                    }
                }
            }

            @Override
            public void onShown()
            {
                recordEvent(level, "show", "1");
                if (!destroyed)
                {
                    AdLog.debug("%d Interstitial shown index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onShown();
                    }
                    // Shows count against the per-entry limit that AdLimiter.isOverLimit checks on
                    // later loads.
                    AdLimiter.recordShow(activity, slotId, adInfos[level]);
                }
            }

            @Override
            public void onClicked()
            {
                recordEvent(level, "click", "1");
                if (!destroyed)
                {
                    AdLog.debug("%d Interstitial click index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onClicked();
                    }
                }
            }

            @Override
            public void onDismissed()
            {
                if (!destroyed)
                {
                    AdLog.debug("%d Interstitial dismiss index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onDismissed();
                    }
                }
            }

            @Override
            public void onImpression()
            {
                if (!destroyed)
                {
                    AdLog.debug("%d Interstitial impression index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onImpression();
                    }
                }
            }
        });
        // Marks that at least one callback is coming.
        syncStarted = true;
        // Cleared before each load, so a failure from an earlier load() does not count against
        // this one.
        channels[level].loadFailed = false;
        channels[level].loadAd();
        // Written after loadAd(), so it stands until a callback replaces it with filled or
        // no_fill.
        recordEvent(level, "request", "no_response");

    }

    /**
     * Selects the lowest sync index whose channel reports isLoaded(). It does nothing once a
     * channel has been selected.
     */
    private void checkSyncAds()
    {
        // This runs from the timer and from a level 0 error. Scanning only the first syncLoadCount
        // levels keeps sequential channels out of the pick.
        if (!loaded)
        {
            AdLog.debug("%d  interstitial check all sync load", slotId);
            for (int i = 0; i < syncLoadCount; i++)
            {
                if (channels[i] != null && channels[i].isLoaded())
                {
                    selectAd(i);
                    return;
                }
            }
        }

    }

    private void loadNextLevel()
    {
        if (!loaded)
        {
            // Waits while any sync channel is neither null nor failed. Example: with three sync
            // levels, the error from the last one still pending triggers loadAsyncAd(3).
            for (int i = 0; i < syncLoadCount; i++)
            {
                if (channels[i] != null && !channels[i].loadFailed)
                {
                    return;
                }
            }
            AdLog.debug("%d Interstitial ads sync load over, load next level ", slotId);
            loadAsyncAd(syncLoadCount);
        }

    }

    private void startTimer()
    {
        if (!loaded && !timerStarted)
        {
            timerStarted = true;
            AdLog.debug("%d Interstitial  start timer ,wait %d", slotId, waitTime);
            // Posted to the main looper, so checkSyncAds and the fallback run on the main thread.
            // destroyed is checked first because destroy() does not remove this posting.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AdLog.debug("timer is done");
                    if (destroyed)
                    {
                        return;
                    }
                    checkSyncAds();
                    // No sync channel was loaded within waitTime, so sequential loading resumes
                    // after the group.
                    if (!loaded)
                    {
                        loadAsyncAd(syncLoadCount);
                    }
                }
            }, waitTime);
        }

    }

    /**
     * Only the first selection counts, because onAdLoaded sets loaded and that turns later calls
     * into no-ops.
     */
    private void selectAd(final int level)
    {
        if (!loaded)
        {
            currentAd = channels[level];
            onAdLoaded(level);
        }
    }

    private void loadAsyncAd(final int level)
    {

        // Walks entries upward from level one at a time. Skipped, uncreatable or failed entries
        // recurse to the next level, and running past the end reports "No fill.".
        if (level >= adInfos.length)
        {
            if (listener != null)
            {
                listener.onError("No fill.");
            }
            return;
        }

        AdLog.debug("%d InterstitialAds loadAd level %d", slotId, level);

        if (adInfos[level] == null)
        {
            loadAsyncAd(level + 1);
            return;
        }
        if (AdSwitchManager.isSwitchOpen(adInfos[level].type))
        {
            AdLog.debug("%d Interstitial index\uff1a %d, channelId :  %d switch is close", slotId, level, adInfos[level].type);
            loadAsyncAd(level + 1);
            return;
        }
        if (AdLimiter.isOverLimit(activity, slotId, adInfos[level]))
        {
            AdLog.debug("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            loadAsyncAd(level + 1);
            return;
        }

        if (channels[level] == null)
        {
            AdLog.debug("%d InterstitialAdFactory.make: %s", slotId, adInfos[level].toString());
            channels[level] = InterstitialAdFactory.createInterstitialAd(activity, adInfos[level]);
        }

        if (channels[level] == null)
        {
            AdLog.debug("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdError2.CREATE_AD_FAILED.toString());
            loadAsyncAd(level + 1);
            return;
        }
        channels[level].setListener(new InterstitialListener2()
        {

            @Override
            public void onLoaded()
            {
                recordEvent(level, "request", "filled");
                if (!destroyed)
                {
                    InterstitialAdManager.this.onAdLoaded(level);
                }
            }

            @Override
            public void onError(String msg)
            {
                recordEvent(level, "request", "no_fill");
                if (!destroyed)
                {
                    AdLog.debug("%d Interstitial loadAd %d, onError %s", slotId, level, msg);
                    loadAsyncAd(level + 1);
                }
            }

            @Override
            public void onShown()
            {
                recordEvent(level, "show", "1");
                if (!destroyed)
                {
                    AdLog.debug("adID : %d Interstitial shown index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onShown();
                    }
                    AdLimiter.recordShow(activity, slotId, adInfos[level]);
                }
            }

            @Override
            public void onClicked()
            {
                recordEvent(level, "click", "1");
                if (!destroyed)
                {
                    AdLog.debug("adID : %d Interstitial click index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onClicked();
                    }
                }
            }

            @Override
            public void onDismissed()
            {
                if (!destroyed)
                {
                    AdLog.debug("adID : %d Interstitial dismiss index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onDismissed();
                    }
                }
            }

            @Override
            public void onImpression()
            {
                if (!destroyed)
                {
                    AdLog.debug("adID : %d Interstitial impression index: %d", slotId, level);
                    if (listener != null)
                    {
                        listener.onImpression();
                    }
                }
            }
        });
        // Set before loading, so isAdLoaded() and show() follow the channel in flight.
        currentAd = channels[level];
        channels[level].loadAd();
    }

    /**
     * Final step for both paths: it marks the slot loaded, fixes currentAd and notifies the
     * caller.
     */
    private void onAdLoaded(int level)
    {
        recordEvent(level, "request", "filled");
        if (!destroyed)
        {
            AdLog.debug("adID : %d Interstitial index : %d ,loaded done !!! ", slotId, level);
            final InterstitialAdChannel ac = channels[level];
            loaded = true;
            currentAd = ac;
            if (listener != null)
            {
                listener.onLoaded();
            }
        }
    }

    @Override
    public boolean isAdLoaded()
    {
        // False without a channel; otherwise the answer comes from the channel, so it can change
        // after onLoaded.
        return currentAd == null ? false : currentAd.isLoaded();
    }

    @Override
    public boolean isAdShowing()
    {
        return currentAd == null ? false : currentAd.isShowing();
    }

    public void show()
    {
        // Does nothing unless the current channel reports a loaded ad, and no error goes to the
        // listener.
        if (currentAd != null && currentAd.isLoaded())
        {
            currentAd.show();
        }
    }

    private void recordEvent(int level, String eventId, String value)
    {
        // Each level's map is built on first use with apiVersion, country and slotId.
        if (eventStats.get(level) == null)
        {

            Map<String, String> params = new HashMap<String, String>();
            params.put("apiVersion", "v1_2");
            params.put("country", Locale.getDefault().getCountry());
            params.put("slotId", "" + slotId);
            eventStats.put(level, params);
        }
        // Show and click ignore the given value and keep a running count, so a third click stores
        // "3". Other event ids overwrite, so request holds the latest outcome.
        if ("click".equals(eventId))
        {
            int count = 1;
            if (eventStats.get(level).containsKey("click"))
            {
                count = Integer.parseInt(eventStats.get(level).get("click")) + 1;
            }
            value = "" + count;
        }
        if ("show".equals(eventId))
        {
            int count = 1;
            if (eventStats.get(level).containsKey("show"))
            {
                count = Integer.parseInt(eventStats.get(level).get("show")) + 1;
            }
            value = "" + count;
        }
        eventStats.get(level).put(eventId, value);
    }

    @Override
    public void destroy()
    {
        AdLog.debug("adID : %d Interstitial destroy ", slotId);
        if (channels != null)
        {
            // Each level's statistics are reported under its channel name before that channel is
            // destroyed.
            for (int level = 0; level < channels.length; level++)
            {
                InterstitialAdChannel ad = channels[level];
                if (ad != null && eventStats.get(level) != null && activity != null)
                {
                    AdSdk.reportEvent(activity, ad.channelName, eventStats.get(level));
                }
                InterstitialAdFactory.destroyAd(ad);
            }
        }
        // Set last; callbacks check it before reaching the caller's listener, but their
        // recordEvent calls still run.
        destroyed = true;
    }


}
