/*
 * Tells whether ads may be shown by reading one flag from the private "config_pref" shared
 * preferences.
 */
package com.melnetor.beautycontest.ad.check;

import android.content.Context;

/**
 * Whether ads may be shown: not once the user has bought ad removal (config_pref "sp_key_vip_ads").
 */
public class AdChecker {

    public boolean isAdEnabled(Context context) {
        // A missing key reads as false, so ads are on until the flag has been stored as true.
        return !context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getBoolean("sp_key_vip_ads", false);
    }
}
