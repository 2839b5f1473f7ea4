/*
 * Starts the SDK for the process. init stores the application context in ContextHolder and keeps
 * the app id, then registers the debug-switch and download receivers with that stored context.
 * init must run before getAppId returns anything but null, and before code that reads
 * ContextHolder gets a context.
 */
package com.pridefen.ads.core;

import android.content.Context;

import com.pridefen.ads.receivers.DebugSwitchReceiver;
import com.pridefen.ads.receivers.MultiDownloadReceiver;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.YeLog;

/**
 * Entry of the CT ad SDK: keeps the app id and the context, and registers the SDK's receivers.
 */
public final class CTService {
    /**
     * Ad source forced by the debug broadcast (ct, fb, ad_c or ad_d), or null for the configured
     * order.
     */
    public static String adSourceType = null;

    private static String appId = null;

    public static void init(Context context, String id) {
        // This comes first because both registrations below read the context back from
        // ContextHolder.
        ContextHolder.setGlobalAppContext(context);
        appId = id;
        YeLog.i("CTService init " + id);
        DebugSwitchReceiver.register(ContextHolder.getGlobalAppContext());
        MultiDownloadReceiver.register(ContextHolder.getGlobalAppContext());
    }

    public static String getAppId() {
        return appId;
    }
}
