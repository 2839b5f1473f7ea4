/*
 * Immutable snapshot of one unit's ad limit, timeout and extra, built within this package; the
 * defaults of 20 ads and 15000 ms apply when nothing was stored.
 */
package com.bralavo.common.config;

/**
 * Settings of one ad unit.
 */
public class UnitSetting {
    static final int DEFAULT_AD_LIMIT = 20;
    static final int DEFAULT_TIMEOUT = 15000;

    private final int adLimit;
    private final int timeout;
    private final String extra;

    UnitSetting(int adLimit, int timeout, String extra) {
        this.adLimit = adLimit;
        this.timeout = timeout;
        this.extra = extra;
    }

    /** most ads shown per load */
    public int getAdLimit() {
        return adLimit;
    }

    /** request timeout, milliseconds */
    public int getTimeout() {
        return timeout;
    }

    /** passed back to the server with the next request, may be null */
    public String getExtra() {
        return extra;
    }
}
