/*
 * Returns no binder, so binding yields nothing, and returns START_NOT_STICKY, so the system does
 * not recreate the service after killing it.
 */
package com.pridefen.ads.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The CT SDK's keep-alive service. It holds no work of its own; the ad switches stop it.
 */
public class AdGuardService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
