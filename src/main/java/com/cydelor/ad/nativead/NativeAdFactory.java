/*
 * Creates native ad wrappers for each AdInfo and keeps them in a cache for adInfo.cache seconds.
 * make() returns the cached wrapper on a hit, or builds a new one for the channel type and caches
 * it. release() marks a cached wrapper for destruction, or destroys a wrapper that is not cached
 * right away. A background thread started when the class loads wakes every second and evicts
 * expired entries, destroying only the ones marked released. All cache access goes through
 * synchronized static methods or helpers called from them.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Build;

import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.server.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeAdFactory {
    /**
     * Keyed by AdInfo, so a cache hit depends on AdInfo's equals and hashCode.
     */
    private static HashMap<AdItem.AdInfo, CacheEntry> cache = new HashMap<>();

    //CHECKSTYLE:OFF
    static {
        // The thread loops forever. An interrupt is printed and the loop keeps going.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    removeExpired();
                }
            }
        }).start();
    }
    //CHECKSTYLE:ON

    private synchronized static void removeExpired() {
        // Expired keys are collected first and removed afterwards, so the map is not changed while
        // it is being iterated.
        ArrayList<AdItem.AdInfo> list = findExpired();

        for (AdItem.AdInfo adInfo : list) {
            CacheEntry cacheEntry = cache.get(adInfo);
            // Entries still in use are evicted without being destroyed. A later release() of such
            // an ad finds no entry and destroys it directly.
            if (cacheEntry.pendingRelease) {
                cacheEntry.ad.destroy();
            }

            cache.remove(adInfo);
        }
    }

    private static ArrayList<AdItem.AdInfo> findExpired() {
        ArrayList<AdItem.AdInfo> list = new ArrayList<>();
        for (Map.Entry<AdItem.AdInfo, CacheEntry> entry : cache.entrySet()) {
            if (entry.getValue().expireTime < System.currentTimeMillis()) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * make nativeAd.
     *
     * @param context the context
     * @param adInfo  nativeAd info
     * @return nativeAd
     */
    public synchronized static NativeAd2 make(Context context, AdItem.AdInfo adInfo) {
        NativeAd2 nativeAd = null;

        if (cache.containsKey(adInfo)) {
            nativeAd = cache.get(adInfo).ad;
            // A hit clears the release mark, so an ad handed out again is not destroyed when it
            // expires.
            cache.get(adInfo).pendingRelease = false;

            AdLog.debug("NativeAdFactory.make: cache hit");
        } else {
            // Type 0 is logged as switched off and returns null without caching anything.
            if (adInfo.type == 0) {
                AdLog.debug("native ad :%s is off ", adInfo.advertiseKey);
                return null;
            }

            switch (adInfo.type) {
                case 2:
                    nativeAd = new FacebookNativeAd(context, adInfo.advertiseKey);
                    break;
                case 9:
                    nativeAd = new GoogleNativeAd(context, adInfo.advertiseKey);
                    break;
                case 32:
                    nativeAd = new InMobiNativeAd(context, adInfo.advertiseKey);
                    break;
                case 7:
                    nativeAd = new AltamobNativeAd(context, adInfo.advertiseKey);
                    break;
                // This type leaves the ad null but still caches an entry for it, so later calls
                // hit the cache and also get null.
                case 10:
                    break;
                case 26:
                    nativeAd = new TargetNativeAd(context, adInfo.advertiseKey);
                    break;
                case 25:
                    nativeAd = new UfotoNativeAd(context, adInfo.advertiseKey);
                    break;
                case 17:
                    // This type is created only on API level 16 or higher, read from the
                    // Build.VERSION.SDK string. On older devices, null is returned and nothing is
                    // cached.
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                        nativeAd = new MopubNativeAd(context, adInfo.advertiseKey);
                    } else {
                        return null;
                    }
                    break;
                default:
                    // An unknown type is logged, logging is then switched off, and null is
                    // returned without caching.
                    AdLog.error("Unknown native ad channelId: %d", adInfo.type);
                    AdLog.setEnabled(false);
                    return null;
            }

            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.ad = nativeAd;
            cacheEntry.info = adInfo;
            // adInfo.cache is in seconds. For example, cache = 30 gives an expiry 30000 ms after
            // creation.
            cacheEntry.expireTime = System.currentTimeMillis() + adInfo.cache * 1000;
            cacheEntry.pendingRelease = false;

            cache.put(adInfo, cacheEntry);
        }

        return nativeAd;
    }

    public synchronized static void release(NativeAd2 nativeAd) {
        if (null != nativeAd) {
            CacheEntry cacheEntry = findEntry(nativeAd);
            if (cacheEntry == null) {
                // An ad with no cache entry, such as one whose entry has already expired, is
                // destroyed immediately.
                nativeAd.destroy();
            } else {
                cacheEntry.pendingRelease = true;
            }
        }
    }

    private static CacheEntry findEntry(NativeAd2 nativeAd) {
        for (Map.Entry<AdItem.AdInfo, CacheEntry> entry : cache.entrySet()) {
            // cached entries may hold no ad (channels without an implementation)
            if (entry != null && nativeAd.equals(entry.getValue().ad)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Holds a cached ad with its key info, its absolute expiry time in milliseconds, and whether
     * release() has been called since the ad was last handed out.
     */
    private static class CacheEntry {
        NativeAd2 ad;
        AdItem.AdInfo info;
        long expireTime;
        boolean pendingRelease;
    }
}
