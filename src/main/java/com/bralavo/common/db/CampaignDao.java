/*
 * Stores each campaign as a Gson JSON row in the campaign table, keyed by campaign id, unit and
 * load type, with the insert time as cache_time. insertCampaign stamps the current time on the
 * campaign before serialising it. queryCampaigns parses each row and restores that time from its
 * own column, returning at most limit rows, oldest first. The deletes remove either every row of a
 * unit and load type, or one campaign's rows within them.
 */
package com.bralavo.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bralavo.common.entity.Campaign;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaigns kept per unit and load type, oldest first.
 */
public class CampaignDao {
    private static CampaignDao instance;
    private final DatabaseHelper helper;
    private final Gson gson = new Gson();

    private CampaignDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Only the first call builds the DAO; a helper passed on later calls is ignored.
     */
    public static synchronized CampaignDao getInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new CampaignDao(helper);
        }
        return instance;
    }

    public List<Campaign> queryCampaigns(int limit, int loadType, String unitId) {
        List<Campaign> campaigns = new ArrayList<>();
        // The limit goes in as SQL LIMIT text, so a limit of 5 returns the five rows with the
        // smallest cache_time.
        Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_CAMPAIGN, new String[]{"json", "cache_time"},
                "unit = ? AND load_type = ?", new String[]{unitId, String.valueOf(loadType)},
                null, null, "cache_time ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                Campaign campaign = gson.fromJson(cursor.getString(0), Campaign.class);
                // The time is taken from the column rather than the JSON, although both hold the
                // same insert time.
                campaign.setCacheTime(cursor.getLong(1));
                campaigns.add(campaign);
            }
        } finally {
            cursor.close();
        }
        return campaigns;
    }

    public void insertCampaign(Campaign campaign, String unitId) {
        // Set before serialising, so the stored JSON and the cache_time column agree.
        campaign.setCacheTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaign.getId());
        values.put("unit", unitId);
        values.put("load_type", campaign.getLoadType());
        values.put("cache_time", campaign.getCacheTime());
        values.put("json", gson.toJson(campaign));
        helper.getWritableDatabase().insert(DatabaseHelper.TABLE_CAMPAIGN, null, values);
    }

    public void deleteCampaigns(int loadType, String unitId) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_CAMPAIGN, "unit = ? AND load_type = ?",
                new String[]{unitId, String.valueOf(loadType)});
    }

    public void deleteCampaign(String campaignId, int loadType, String unitId) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_CAMPAIGN, "campaign_id = ? AND unit = ? AND load_type = ?",
                new String[]{campaignId, unitId, String.valueOf(loadType)});
    }
}
