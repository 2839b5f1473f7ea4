/*
 * Records, per unit, the numeric ids of campaigns and when each was added, in the campaign_id
 * table. insertId adds one row per call. getIds returns every id still stored for a unit. cleanUp
 * deletes rows more than a day old, so what getIds returns depends on when cleanUp last ran.
 */
package com.bralavo.common.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Ids of the campaigns cached for a unit within the last day.
 */
public class CampaignIdDao {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long KEEP_TIME = 24 * 60 * 60 * 1000L;
    private static CampaignIdDao instance;
    private final DatabaseHelper helper;

    private CampaignIdDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized CampaignIdDao getInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new CampaignIdDao(helper);
        }
        return instance;
    }

    public long[] getIds(String unitId) {
        Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_CAMPAIGN_ID, new String[]{"campaign_id"},
                "unit = ?", new String[]{unitId}, null, null, null);
        try {
            // Sized from the row count so the loop fills every slot; an id inserted twice is
            // returned twice, since nothing stops duplicate rows.
            long[] ids = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                ids[i++] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    /**
     * Ids that are not numbers are not kept.
     */
    public void insertId(String unitId, String campaignId) {
        try {
            ContentValues values = new ContentValues();
            values.put("unit", unitId);
            // parseLong throws for null, empty or non-numeric text such as "abc", and the catch
            // below drops that row without a trace.
            values.put("campaign_id", Long.parseLong(campaignId));
            values.put("time", System.currentTimeMillis());
            helper.getWritableDatabase().insert(DatabaseHelper.TABLE_CAMPAIGN_ID, null, values);
        } catch (NumberFormatException e) {
            // not a campaign id the server can exclude
        }
    }

    /**
     * Drops the ids older than a day.
     */
    public void cleanUp() {
        // Rows exactly at the cut-off survive, because the comparison is strict.
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_CAMPAIGN_ID, "time < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - KEEP_TIME)});
    }
}
