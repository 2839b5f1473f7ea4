/*
 * Returns the Android id when the system has a non-empty one. Otherwise it returns a random UUID
 * generated on the first call and stored, so later calls return the same value.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id this device is known by to the app's servers: the Android id, or where there is none a
 * random id made once and kept in the private preferences "device_id".
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both a null and an empty id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, and the in-memory preferences already return
            // the new id to later calls.
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
