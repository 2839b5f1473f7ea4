/*
 * Opens the SDK's SQLite file at version 1 through one shared helper, and creates its two tables
 * on first open. The campaign table holds serialised campaigns; the campaign_id table holds
 * numeric ids with a timestamp. The DAOs in this package reach the table names through the
 * package-private constants.
 */
package com.bralavo.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralavo.common.core.SdkCore;

/**
 * The app-wall SDK's tables: campaigns kept for later display, and the ids of cached campaigns
 * the server should not send again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String TABLE_CAMPAIGN = "campaign";
    static final String TABLE_CAMPAIGN_ID = "campaign_id";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "bralavo_appwall.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Registers the context with SdkCore first, so the helper is built on SdkCore's context
        // (the application context when there is one) rather than on the context passed here,
        // which is ignored once SdkCore has one.
        SdkCore.getInstance().attach(context);
        if (instance == null) {
            instance = new DatabaseHelper(SdkCore.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CAMPAIGN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT,"
                + " unit TEXT, load_type INTEGER, cache_time INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CAMPAIGN_ID + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unit TEXT,"
                + " campaign_id INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
