/* Stand-in for the Altamob SDK (com.mobi.sdk): the SDK's broadcast receiver; it does no work here. */
package com.mobi.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
