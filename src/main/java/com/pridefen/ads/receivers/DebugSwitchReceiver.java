/*
 * Listens for a debug broadcast action and writes its extras into shared static settings: log
 * output and test mode in DebugConfig, and the preferred ad source in CTService. One receiver
 * instance is built when the class loads. Broadcasts reach it only after register has been called
 * with a Context, and later calls do nothing.
 */
package com.pridefen.ads.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pridefen.ads.config.DebugConfig;
import com.pridefen.ads.core.CTService;
import com.pridefen.ads.utils.YeLog;

public final class DebugSwitchReceiver {
    /**
     * Makes register add the same receiver at most once per process.
     */
    private static boolean registered = false;
    private static BroadcastReceiver receiver;
    
    static {
        registered = false;
        receiver = new BroadcastReceiver(){
            public final void onReceive(Context context, Intent intent) {
                String s;
                boolean bl;
                // Extras are checked in the order LOG, TEST, PRI, and each branch returns, so a
                // broadcast carrying several extras applies only the first one present.
                if (intent.hasExtra("LOG")) {
                    bl = intent.getBooleanExtra("LOG", false);
                    YeLog.dp("DebugSwitchReceiver::LogSwitch %s", new Object[]{"--" + bl});
                    DebugConfig.logEnabled = bl;
                    return;
                }
                if (intent.hasExtra("TEST")) {
                    bl = intent.getBooleanExtra("TEST", false);
                    YeLog.dp("DebugSwitchReceiver::TestSwitch %s", new Object[]{"--" + bl});
                    DebugConfig.testMode = bl;
                    return;
                }
                if (intent.hasExtra("PRI")) {
                    s = intent.getStringExtra("PRI");
                    YeLog.dp("DebugSwitchReceiver::AdsPriority %s", new Object[]{"--" + s});
                    // Only "ct", "fb", "ad_c" and "ad_d" fall through and store the value. Any
                    // other string, or a missing value mapped to "default", clears the choice:
                    // PRI="fb" sets adSourceType to "fb", while PRI="xyz" sets it to null.
                    switch (s == null ? "default" : s) {
                        default: {
                            CTService.adSourceType = null;
                            return;
                        }
                        case "ct": 
                        case "fb": 
                        case "ad_c": 
                        case "ad_d": 
                    }
                    CTService.adSourceType = s;
                    return;
                }
            }
        };
    }
    
    public static void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        YeLog.i("DebugSwitchReceiver >> registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pridefen.ads.Debug");
        // From API 33 an export flag is needed here, and not exported means broadcasts sent by
        // other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }
}
