/*
 * Allows the entry ad only when VIP ad mode is off and the settings allow ads for this activity.
 * Otherwise it also clears the placement override in InitUtils.
 */
package com.dalmero;

import android.app.Activity;

import com.dalmero.stycam.AppSettings;

/**
 * Decides at the home screen whether the ad entry may be shown: not for a user without ads.
 */
public class LoadEnterAdUtil {

    public static boolean checkShowAble(Activity activity) {
        AppSettings settings = AppSettings.instance();
        boolean showAble = !settings.isVipAdsEnabled() && settings.isAdAllowed(activity);
        if (!showAble) {
            InitUtils.enterId = "";
        }
        return showAble;
    }
}
