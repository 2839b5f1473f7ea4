/* Stand-in for the Solo (com.zeus.ads) SDK: the SDK's background service; it does no work here. */
package com.zeus.ads.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OptimizeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
