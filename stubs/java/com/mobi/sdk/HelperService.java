/* Stand-in for the Altamob SDK (com.mobi.sdk): the SDK's background service; it does no work here. */
package com.mobi.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HelperService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
