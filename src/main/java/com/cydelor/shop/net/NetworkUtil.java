/*
 * A static one-call wrapper: the answer comes entirely from CommonUtil.isNetworkConnected for the
 * given context.
 */
package com.cydelor.shop.net;

import android.content.Context;

import com.melnetor.util.CommonUtil;

/**
 * Whether a network is up; the same check as CommonUtil.isNetworkConnected.
 */
public class NetworkUtil {
    public static boolean isConnected(Context context) {
        return CommonUtil.isNetworkConnected(context);
    }
}
