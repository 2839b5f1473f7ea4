/*
 * Holds the SDK's process-wide state in one eager singleton: the application context, the app id,
 * the unit types, and a map of installed-app records that is read lazily from private preferences
 * as JSON. The context comes from init or, the first time any SDK class is handed one, from
 * attach. Everything that touches preferences waits until a context is set. Callers read the map
 * with getInstalledRecords, change it in place, then call saveInstalledRecords to write the same
 * map back.
 */
package com.bralavo.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavo.common.entity.InstalledRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The app-wall SDK's state: its context, the app id, the units in use, and the ads whose apps were
 * found installed (kept in preferences).
 */
public class SdkCore {
    private static final String PREFS = "bralavo_sdk";
    private static final String KEY_INSTALLED = "installed_records";
    private static final SdkCore instance = new SdkCore();
    /**
     * Loaded once, on the first read after a context exists; every later read returns this same
     * map object, and saving writes it back.
     */
    private static Map<String, InstalledRecord> installedRecords = null;

    private Context context;
    private String appId;
    private final Map<String, Integer> unitTypes = new HashMap<>();

    public static SdkCore getInstance() {
        return instance;
    }

    public synchronized void init(Context ctx, String id) {
        // Prefers the application context so that a long-lived singleton holds no activity; a
        // second init replaces both the context and the id.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
    }

    /**
     * Takes the context of the first SDK class that is handed one, unless init ran before.
     */
    public synchronized void attach(Context ctx) {
        if (context == null && ctx != null) {
            // A null id leaves getAppId falling back to the package name.
            init(ctx, null);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The id given to init, else the app's package name.
     */
    public String getAppId() {
        return appId != null ? appId : (context == null ? null : context.getPackageName());
    }

    public synchronized void initUnit(String unitId, int type) {
        unitTypes.put(unitId, type);
    }

    /**
     * Null until the SDK has a context.
     */
    public static synchronized Map<String, InstalledRecord> getInstalledRecords() {
        // A missing key or a stored JSON null both end as an empty map, so once a context exists
        // the field is never null again.
        if (installedRecords == null && instance.context != null) {
            String json = prefs().getString(KEY_INSTALLED, null);
            Map<String, InstalledRecord> stored = json == null ? null
                    : new Gson().<Map<String, InstalledRecord>>fromJson(json, new TypeToken<Map<String, InstalledRecord>>() {}.getType());
            installedRecords = stored != null ? stored : new HashMap<String, InstalledRecord>();
        }
        return installedRecords;
    }

    public synchronized void saveInstalledRecords() {
        if (installedRecords != null && context != null) {
            // apply writes in the background; the in-memory map is already current, so reads do
            // not wait for it.
            prefs().edit().putString(KEY_INSTALLED, new Gson().toJson(installedRecords)).apply();
        }
    }

    private static SharedPreferences prefs() {
        return instance.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
