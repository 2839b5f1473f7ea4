/*
 * Builds a slot table from the server's AdItem list and answers per-slot questions: which slots
 * exist, whether a slot has any enabled ad, and whether today's request count is under the slot's
 * limit. Request counts live in their own preferences file, one key per day and slot. canRequest
 * can only hold a slot back if recordRequest is called for each request.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.ad.server.AdItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ad slots of one config, keyed by slot id, with each slot's daily request limit.
 */
public class AdConfig {
    /**
     * Insertion order is kept, so getChannelIds returns slots in config order; a duplicate id
     * replaces the earlier item but keeps its first position.
     */
    private final Map<Integer, AdItem> items = new LinkedHashMap<>();

    public AdConfig(List<AdItem> adItems) {
        // A null list yields an empty config, and null entries are skipped.
        if (adItems != null) {
            for (AdItem item : adItems) {
                if (item != null) {
                    items.put(item.id, item);
                }
            }
        }
    }

    public int[] getChannelIds() {
        int[] ids = new int[items.size()];
        int i = 0;
        for (Integer id : items.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /**
     * True when the slot is switched off: absent from the config, or without any enabled ad
     * (type 0 is off).
     */
    public boolean hasAdChannel(int channelId) {
        AdItem item = items.get(channelId);
        if (item == null || item.adInfos == null) {
            return true;
        }
        for (AdItem.AdInfo info : item.adInfos) {
            if (info != null && info.type != 0) {
                return false;
            }
        }
        return true;
    }

    public AdItem getAdItem(int channelId) {
        return items.get(channelId);
    }

    public AdItem.AdInfo[] getAdInfos(int channelId) {
        AdItem item = items.get(channelId);
        return item == null ? null : item.adInfos;
    }

    /**
     * False once the slot has been requested requestLimit times today. A limit of 0 or less means
     * no limit.
     */
    public boolean canRequest(Context context, int channelId) {
        AdItem item = items.get(channelId);
        if (item == null || item.requestLimit <= 0) {
            return true;
        }
        // Example: with a limit of 3 and 3 requests recorded today, 3 < 3 is false.
        return prefs(context).getInt(requestKey(channelId), 0) < item.requestLimit;
    }

    /**
     * Counts every call, even for slots with no limit or with no entry in the config.
     */
    public void recordRequest(Context context, int channelId) {
        SharedPreferences sp = prefs(context);
        String key = requestKey(channelId);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_name_ad_request", 0);
    }

    private static String requestKey(int channelId) {
        // The date prefix changes the key each day, so counts restart at 0 without any reset;
        // Locale.US keeps the key's digits the same whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_" + channelId;
    }
}
