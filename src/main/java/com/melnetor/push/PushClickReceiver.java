/*
 * Handles the click broadcast of a push notification by starting the Intent carried in its
 * realIntent extra. push_click is logged only when that start succeeds.
 */
package com.melnetor.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnetor.analytics.Analytics;

/**
 * A tapped push notification (PushNotifier's and FirebasePushNotifier's click broadcast) opens the
 * screen its extra realIntent names.
 */
public class PushClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent == null) {
            return;
        }
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(realIntent);
            Analytics.logEvent(context, "push_click");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
