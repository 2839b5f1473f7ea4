/*
 * Creates the network-specific banner for a config entry and keeps it in a static cache keyed by
 * that entry, so a later make for an equal AdItem.AdInfo returns the same instance until the entry
 * expires. A background thread, started in the static initializer, wakes every second and removes
 * expired entries, destroying only the ones that release has marked. make, release and
 * cleanExpired are synchronized on the class, and the cache is touched only through them.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.AdSize;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.server.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BannerAdFactory {

    private static class CacheEntry {
        AdItem.AdInfo info;
        BannerAdBase banner;
        long expireTime;//过期时间点（毫秒）
        boolean inUse;//为true表示已被释放，过期时会被销毁
    }

    private static HashMap<AdItem.AdInfo, CacheEntry> cache = new HashMap<>();

    /*
     * scan cached ad list, collect those whose expire time has passed
     */
    private static ArrayList<AdItem.AdInfo> collectExpired() {
        ArrayList<AdItem.AdInfo> expired = new ArrayList<>();
        for (Map.Entry<AdItem.AdInfo, CacheEntry> item : cache.entrySet()) {
            if (item.getValue().expireTime < System.currentTimeMillis()) {
                expired.add(item.getKey());
            }
        }
        return expired;
    }

    static {
        // The thread is never stopped; an interrupt only prints a stack trace, and the loop
        // carries on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);//一秒去轮询一次
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cleanExpired();//删除超过存活时间的广告缓存
                }
            }
        }).start();
    }

    // Although we are doing batch delete here,
    // we still need to acquire lock because the delete operation won't be atomic,
    // so we need to avoid and make factory's behaviour consistent.
    private synchronized static void cleanExpired() {
        ArrayList<AdItem.AdInfo> expired = collectExpired();
        for (AdItem.AdInfo info : expired) {
            CacheEntry entry = cache.get(info);
            // Only entries marked by release are destroyed. An expired entry that a view still
            // holds is just dropped, and a later release of that banner finds no entry and
            // destroys it directly.
            if (entry.inUse) {
                entry.banner.destroy();
            }
            cache.remove(info);
        }
    }

    /**
     * 根据渠道类型创建不同的子类banner，已缓存的直接返回
     */
    synchronized static BannerAdBase make(Context context, AdItem.AdInfo info, BannerSize size) {
        BannerAdBase bannerAd = null;
        if (cache.containsKey(info)) {
            AdLog.debug("BannerAdFactory.make: cache hit");
            // A hit clears the release mark so that the cleaner will not destroy a banner that is
            // back in use; the original expireTime is kept.
            cache.get(info).inUse = false;
            bannerAd = cache.get(info).banner;
        } else {
            switch (info.type) {
                case 14:
                    com.google.android.gms.ads.AdSize adMobSize = null;
                    if (size != null) {
                        adMobSize = size.toAdMobSize();
                    }
                    bannerAd = new AdMobBannerAd(context, info.advertiseKey, adMobSize);
                    break;
                case 13:
                    AdSize fbSize = null;
                    if (size != null) {
                        fbSize = size.toFacebookSize(context);
                    }
                    bannerAd = new FacebookBannerAd(context, info.advertiseKey, fbSize);
                    break;
                // Leaves bannerAd null but still caches the entry, so later calls for this info
                // get null from the cache until the entry expires.
                case 15:
                    // 该渠道没有banner实现
                    break;
                case 16: // 需要高版本
                    // Build.VERSION.SDK is the platform API level as a string; below 16, null is
                    // returned and nothing is cached.
                    if (Integer.parseInt(Build.VERSION.SDK) < 16) {
                        return null;
                    }
                    bannerAd = new MoPubBannerAd(context, info.advertiseKey);
                    break;
                case 27:
                    bannerAd = new MyTargetBannerAd(context, info.advertiseKey);
                    break;
                // Channels that are off or unknown return null without caching an entry.
                case 0:
                    AdLog.debug("banner ad :%s is off ", info.advertiseKey);
                    return bannerAd;
                default:
                    AdLog.error("Unknown banner ad channelId: %d", info.type);
                    AdLog.assertTrue(false);
                    return bannerAd;
            }

            CacheEntry entry = new CacheEntry();
            entry.banner = bannerAd;
            entry.info = info;
            // Expiry counts from creation; for example, an info.cache of 30 gives an entry that
            // lapses 30,000 ms after this line runs.
            entry.expireTime = System.currentTimeMillis() + info.cache * 1000;
            entry.inUse = false;
            cache.put(info, entry);
        }

        return bannerAd;
    }

    public synchronized static void release(BannerAdBase bannerAd) {
        if (bannerAd == null) {
            return;
        }
        CacheEntry entry = findEntry(bannerAd);
        // A banner with no entry, such as one whose entry has already expired, is destroyed now; a
        // cached banner is only marked and left for the cleaner.
        if (entry == null) {
            bannerAd.destroy();
        } else {
            entry.inUse = true;
        }
    }

    private static CacheEntry findEntry(BannerAdBase bannerAd) {
        for (Map.Entry<AdItem.AdInfo, CacheEntry> item : cache.entrySet()) {
            if (bannerAd.equals(item.getValue().banner)) {
                return item.getValue();
            }
        }
        return null;
    }
}
