/*
 * Gives two names for one check: both methods return CommonUtil.isNetworkConnected for the given
 * context, so they always agree.
 */
package com.cydelor.shop.util;

import android.content.Context;

import com.melnetor.util.CommonUtil;

/**
 * Whether a network is up; the same check as CommonUtil.isNetworkConnected.
 */
public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkConnected(context);
    }

    public static boolean isAvailable(Context context) {
        return CommonUtil.isNetworkConnected(context);
    }
}
