/*
 * Extends the server ad with local bookkeeping: the status and cache flags the server sends, the
 * load type it was requested under, and the time it was cached. The DAO serialises all of these
 * with it.
 */
package com.bralavo.common.entity;

import com.bralavo.core.entity.AdData;

/**
 * An ad as loaded for a unit, with how it is kept in the local table.
 */
public class Campaign extends AdData {
    /** 99: withdrawn, never shown */
    protected int status;
    /** 1 when the server asks for the ad to be cached */
    protected int cache;
    protected int loadType;
    protected long cacheTime;

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getLoadType() {
        return loadType;
    }

    /**
     * Any value other than 1, including a missing field that reads as 0, means the ad is not
     * cached.
     */
    public boolean needsCache() {
        return cache == 1;
    }

    public int getStatus() {
        return status;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
