/*
 * Adds the id of each campaign passed to cache to this unit's id table, reaching the DAO through
 * the shared database helper.
 */
package com.bralavo.common.store;

import android.content.Context;

import com.bralavo.common.db.CampaignIdDao;
import com.bralavo.common.db.DatabaseHelper;
import com.bralavo.common.entity.Campaign;

/**
 * Records the campaigns the server asked to cache for a unit, so later requests exclude them.
 */
public class CacheStore {
    private final Context context;
    private final String unitId;

    public CacheStore(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void cache(Campaign campaign) {
        // A non-numeric id is dropped by insertId without any error reaching the caller.
        CampaignIdDao.getInstance(DatabaseHelper.getInstance(context)).insertId(unitId, campaign.getId());
    }
}
