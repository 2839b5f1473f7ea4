/* Stand-in for the Solo (com.zeus.ads) SDK: start-up and the broadcasts it is handed. */
package com.zeus.ads;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    private static String appKey;

    public static void a(Context context, String key) {
        appKey = key;
    }

    public static void a(Context context, Intent intent) {
    }

    public static String getAppKey() {
        return appKey;
    }
}
