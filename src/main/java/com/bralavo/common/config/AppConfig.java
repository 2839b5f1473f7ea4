/*
 * Immutable value built within this package, as AppConfigManager does; it defaults to one hour
 * when the app has no stored value.
 */
package com.bralavo.common.config;

/**
 * Settings of the app in the app-wall SDK.
 */
public class AppConfig {
    /** one hour */
    static final long DEFAULT_CACHE_EXPIRE_TIME = 60 * 60 * 1000L;

    private final long cacheExpireTime;

    AppConfig(long cacheExpireTime) {
        this.cacheExpireTime = cacheExpireTime;
    }

    /**
     * Milliseconds a cached campaign may be shown.
     */
    public long getCacheExpireTime() {
        return cacheExpireTime;
    }
}
