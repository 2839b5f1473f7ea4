/*
 * A process-wide singleton wraps the region_pref preferences, and the static helpers reach it
 * through getInstance. Most values are flags read with defaults and written with apply, so each
 * write lands asynchronously but later reads in this process already see it. shouldShowAd combines
 * the stored country code with the blocked set. needsRefresh and getScreenSize read the file
 * system and the display directly and never touch the preferences.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Per-install region and state store: country code and blocked-country set from the push
 * registration server, user id, new-content flags, camera effect toggles and the
 * resource-migration flag.
 */
public class RegionUtil {
    private static final String PREFS = "region_pref";
    /** Cached server data older than this is fetched again. */
    private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static RegionUtil instance;

    /**
     * Captured once in the constructor from the first caller's context; getScreenSize reads
     * current metrics instead.
     */
    public int screenWidth;
    private final SharedPreferences prefs;

    public static class ScreenSize {
        public int width;
        public int height;
    }

    private RegionUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * synchronized so two threads cannot create two instances. Calls after the first ignore their
     * context.
     */
    public static synchronized RegionUtil getInstance(Context context) {
        if (instance == null) instance = new RegionUtil(context);
        return instance;
    }

    public static ScreenSize getScreenSize(Context context) {
        // Unlike screenWidth, this reads the current display metrics on every call.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        return size;
    }

    /** True when the private file {@code key} is missing or older than a day. */
    public static boolean needsRefresh(Context context, String key) {
        File file = context.getFileStreamPath(key);
        // A file modified 25 hours ago is 90,000,000 ms old, which is more than 86,400,000, so it
        // needs a refresh; one exactly 24 hours old does not.
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > REFRESH_INTERVAL;
    }

    public static void removeNewFlag(Context context, String id) {
        getInstance(context).setNewFlag(id, false);
    }

    private void setNewFlag(String id, boolean on) {
        // The stored set is copied before editing, because a set returned by getStringSet must not
        // be modified. Writing a new set is also what makes the change persist.
        Set<String> flags = new HashSet<String>(prefs.getStringSet("new_flags", new HashSet<String>()));
        // Adding an id that is already there, or removing one that is absent, leaves the set
        // unchanged.
        if (on) flags.add(id); else flags.remove(id);
        prefs.edit().putStringSet("new_flags", flags).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getCountryCode() {
        // Falls back to the device locale's country and always upper-cases, so a stored "us" reads
        // as "US".
        return prefs.getString("country_code", Locale.getDefault().getCountry()).toUpperCase(Locale.US);
    }

    public void setCountryCode(String code) {
        prefs.edit().putString("country_code", code).apply();
    }

    /** Countries in which ads and the rate prompt are not shown. */
    public HashSet<String> getCountrySet() {
        // Returns a copy, so callers may change it without touching the stored set.
        return new HashSet<String>(prefs.getStringSet("black_country_set", new HashSet<String>()));
    }

    public void setCountrySet(Set<String> countries) {
        // The input is copied, so later changes by the caller do not reach the preferences.
        prefs.edit().putStringSet("black_country_set", new HashSet<String>(countries)).apply();
    }

    public boolean shouldShowAd() {
        // Ads show unless the current code is in the set; with no stored set, every country shows
        // them.
        return !getCountrySet().contains(getCountryCode());
    }

    public String getUserId() {
        // The first call generates a random UUID and stores it. Later calls return that same id
        // until the app's data is cleared.
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public String getAppKey() {
        return prefs.getString("app_key", "YOUR_AD_APP_KEY");
    }

    public boolean isRestartNeeded() {
        return prefs.getBoolean("restart_pending", false);
    }

    public void setRestartPending(boolean pending) {
        prefs.edit().putBoolean("restart_pending", pending).apply();
    }

    /** New shop resources: shows the shop tag until the filter list's store item is opened. */
    public void setNewResourceFlag(boolean on) {
        // Uses the shared new_flags set with the id Store, the same entry that removeNewFlag
        // clears and hasNewShopItem reads.
        setNewFlag("Store", on);
    }

    public boolean hasNewShopItem() {
        // This only reads the set, so it is not copied.
        return prefs.getStringSet("new_flags", new HashSet<String>()).contains("Store");
    }

    public void setHintVisible(boolean visible) {
        // setHintVisible writes the same stamp_new flag as setStampNew.
        setStampNew(visible);
    }

    public boolean isStampNew() {
        return prefs.getBoolean("stamp_new", false);
    }

    public void setStampNew(boolean isNew) {
        prefs.edit().putBoolean("stamp_new", isNew).apply();
    }

    /** The home edit button's NEW tag, shown until the editor is first opened. */
    public boolean isEditNewTagEnabled() {
        // Defaults to true, so a fresh install shows the tag until setEnabled(false) is called.
        return prefs.getBoolean("edit_new_tag", true);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("edit_new_tag", enabled).apply();
    }

    public boolean isBlurEnabled() {
        return prefs.getBoolean("blur_enabled", false);
    }

    public void setBlurEnabled(boolean enabled) {
        prefs.edit().putBoolean("blur_enabled", enabled).apply();
    }

    public boolean isVignetteEnabled() {
        return prefs.getBoolean("vignette_enabled", false);
    }

    public void setVignetteEnabled(boolean enabled) {
        prefs.edit().putBoolean("vignette_enabled", enabled).apply();
    }

    /** Whether the old external resources have been migrated into private storage. */
    public boolean isResourceMigrated() {
        return prefs.getBoolean("resource_migrated", false);
    }

    /**
     * Only ever sets true; nothing here clears the flag.
     */
    public void setResourceMigrated() {
        prefs.edit().putBoolean("resource_migrated", true).apply();
    }
}
