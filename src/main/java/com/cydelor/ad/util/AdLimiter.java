/*
 * Two separate preference stores back the ad flow. One holds the last server config as raw JSON,
 * which is parsed on demand into an AdConfig, with a bundled asset as the fallback source. The
 * other counts shows per day, slot and ad. The class also wraps package lookups and network
 * lookups, with fallback values.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.server.AdItem;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.HandlerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stored ad configs and the daily show counts of each ad.
 */
public class AdLimiter {
    private static final String PREF_CONFIG = "sp_name_ad_config";
    private static final String KEY_CONFIG = "sp_key_config_json";
    private static final String PREF_SHOW = "sp_name_ad_show";
    /** the config shipped with the app, used when none has been stored */
    private static final String DEFAULT_CONFIG_ASSET = "ad_config.json";

    /**
     * The config last received from the server, or null.
     */
    public static AdConfig loadConfig(Context context) {
        // An empty string means nothing was saved, so null is returned without parsing.
        String json = context.getSharedPreferences(PREF_CONFIG, 0).getString(KEY_CONFIG, "");
        return TextUtils.isEmpty(json) ? null : parse(json);
    }

    /**
     * The config shipped with the app, or null when there is none.
     */
    public static AdConfig loadCachedConfig(Context context) {
        try {
            // A missing asset throws IOException here, which is caught below so the result is
            // null.
            InputStream in = context.getAssets().open(DEFAULT_CONFIG_ASSET);
            try {
                // Decoded from the stream as UTF-8, in the same BaseModel wrapper the server uses.
                BaseModel<List<AdItem>> model = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<BaseModel<List<AdItem>>>() {}.getType());
                return model == null ? null : new AdConfig(model.data);
            } finally {
                // Closed in finally so that a parse failure does not leave the stream open.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param json the whole server answer, {"code":..,"data":[..]}
     */
    public static void saveConfig(Context context, String json) {
        // Stored unchecked; a malformed string only shows up when loadConfig parses it and gets
        // null.
        context.getSharedPreferences(PREF_CONFIG, 0).edit().putString(KEY_CONFIG, json).apply();
    }

    private static AdConfig parse(String json) {
        try {
            BaseModel<List<AdItem>> model = new Gson().fromJson(json, new TypeToken<BaseModel<List<AdItem>>>() {}.getType());
            return model == null ? null : new AdConfig(model.data);
        } catch (RuntimeException e) {
            AdLog.error("bad ad config: %s", e.getMessage());
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version when the package cannot be found.
            return 0;
        }
    }

    public static long getInstallTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Milliseconds since the epoch of the first install, unchanged by updates; 0 when
            // unknown.
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True once the ad has been shown showLimit times today in this slot. A limit of 0 or less
     * means no limit.
     */
    public static boolean isOverLimit(Context context, int slotId, AdItem.AdInfo info) {
        if (info == null || info.showLimit <= 0) {
            return false;
        }
        // Example: a showLimit of 2 with two shows recorded today gives 2 >= 2, so the ad reports
        // as over its limit.
        return context.getSharedPreferences(PREF_SHOW, 0).getInt(showKey(slotId, info), 0) >= info.showLimit;
    }

    public static void recordShow(Context context, int slotId, AdItem.AdInfo info) {
        if (info == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_SHOW, 0);
        String key = showKey(slotId, info);
        // Counts even when the ad has no limit, so a limit that appears later starts from today's
        // real count.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    /**
     * Alias of recordShow.
     */
    public static void increaseShowCount(Context context, int slotId, AdItem.AdInfo info) {
        recordShow(context, slotId, info);
    }

    /**
     * Width in pixels that ad images are requested at: the screen width.
     */
    public static int getImageSize(Context context) {
        return HandlerUtils.getScreenWidth(context);
    }

    private static String showKey(int slotId, AdItem.AdInfo info) {
        // Slot, type and advertiseKey are all part of the key, so the same ad in two slots, or two
        // ads in one slot, are counted apart. A null advertiseKey becomes the text "null" in the
        // key.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_" + slotId + "_"
                + info.type + "_" + info.advertiseKey;
    }
}
