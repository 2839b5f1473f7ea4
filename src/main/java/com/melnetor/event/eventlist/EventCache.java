/*
 * Thin wrapper over one private SharedPreferences file, which EventLoader uses to store the event
 * list and per-title markers. Every read has a default, so nothing returns null.
 */
package com.melnetor.event.eventlist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Event list cache in the private preferences "event_cache": the list as JSON under "eventGson",
 * the "NEW!" tag under each event title and the last click count under title + "clickNum".
 */
public class EventCache {
    private SharedPreferences prefs;

    public EventCache(Context context) {
        prefs = context.getSharedPreferences("event_cache", Context.MODE_PRIVATE);
    }

    public boolean hasCache() {
        return prefs.contains("eventGson");
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /** Never null: a missing key gives "". */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
