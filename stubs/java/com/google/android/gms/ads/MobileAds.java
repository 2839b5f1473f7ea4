/* Stand-in for Google Mobile Ads (legacy native formats): SDK start-up, which keeps the app id. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        // Only stores the id; nothing is started.
        appId = applicationId;
    }

    static String getAppId() {
        return appId;
    }
}
