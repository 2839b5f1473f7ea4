/* Stand-in for the keep-alive daemon's process receiver (com.jb.zcamera.application): receives nothing. */
package com.jb.zcamera.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PersistentProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
