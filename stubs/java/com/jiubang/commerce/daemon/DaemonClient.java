/*
 * Stand-in for the jiubang keep-alive daemon SDK: keeps the configuration and logs the process it
 * is attached in; no watchdog process is started.
 */
package com.jiubang.commerce.daemon;

import android.content.Context;
import android.util.Log;

public class DaemonClient {

    private static final DaemonClient INSTANCE = new DaemonClient();
    private DaemonConfigurations configurations;

    public static DaemonClient getInstance() {
        return INSTANCE;
    }

    public void init(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        if (configurations == null) return;
        Log.v("DaemonClient", "attached; keeps " + configurations.persistentConfig.processName
                + " and " + configurations.daemonConfig.processName);
    }
}
