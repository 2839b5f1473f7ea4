/*
 * Stores each setting under keys built from unit id, ad type and field, so unit u1 with type 3
 * uses u1_3_adLimit, u1_3_timeout and u1_3_extra. Reading a missing field gives its default, and
 * getSetting always returns a new object.
 */
package com.bralavo.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavo.common.core.SdkCore;

/**
 * Unit settings as last received from the server, kept in preferences by unit and ad type.
 */
public class UnitSettingManager {
    private static UnitSettingManager instance;
    private final SharedPreferences prefs;

    private UnitSettingManager(Context context) {
        prefs = context.getSharedPreferences("bralavo_unit_settings", Context.MODE_PRIVATE);
    }

    public static synchronized UnitSettingManager getInstance(Context context) {
        SdkCore.getInstance().attach(context);
        if (instance == null) {
            // Built on the context that SdkCore holds after attach.
            instance = new UnitSettingManager(SdkCore.getInstance().getContext());
        }
        return instance;
    }

    public UnitSetting getSetting(String unitId, int type) {
        String key = unitId + "_" + type;
        return new UnitSetting(prefs.getInt(key + "_adLimit", UnitSetting.DEFAULT_AD_LIMIT),
                prefs.getInt(key + "_timeout", UnitSetting.DEFAULT_TIMEOUT),
                prefs.getString(key + "_extra", null));
    }

    public void saveSetting(String unitId, int type, int adLimit, int timeout, String extra) {
        String key = unitId + "_" + type;
        // A null extra is written as a removal, so the next read returns null.
        prefs.edit().putInt(key + "_adLimit", adLimit).putInt(key + "_timeout", timeout)
                .putString(key + "_extra", extra).apply();
    }
}
