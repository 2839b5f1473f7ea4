/*
 * Reads and writes each app's cache expiry in one preferences file, under the key appId plus
 * _cacheExpireTime; a missing key gives the one-hour default. getConfig builds a fresh AppConfig
 * on every call. saveConfig writes with apply, which reaches disk asynchronously but is visible to
 * the next read at once.
 */
package com.bralavo.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavo.common.core.SdkCore;

/**
 * The app's settings as last received from the server, kept in preferences.
 */
public class AppConfigManager {
    private static AppConfigManager instance;
    private final SharedPreferences prefs;

    private AppConfigManager(Context context) {
        prefs = context.getSharedPreferences("bralavo_app_config", Context.MODE_PRIVATE);
    }

    public static synchronized AppConfigManager getInstance(Context context) {
        SdkCore.getInstance().attach(context);
        if (instance == null) {
            // Uses the context that SdkCore holds after attach, not the one passed in.
            instance = new AppConfigManager(SdkCore.getInstance().getContext());
        }
        return instance;
    }

    public AppConfig getConfig(String appId) {
        return new AppConfig(prefs.getLong(appId + "_cacheExpireTime", AppConfig.DEFAULT_CACHE_EXPIRE_TIME));
    }

    public void saveConfig(String appId, long cacheExpireTime) {
        prefs.edit().putLong(appId + "_cacheExpireTime", cacheExpireTime).apply();
    }
}
