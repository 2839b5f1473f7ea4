/*
 * Shows a notification for a Firebase RemoteMessage, reusing PushNotifier's layout builders with
 * values read from the message's flat data map instead of a JSON string. Construction alone posts
 * it: the constructor calls the overridden show(). That method picks the click target, builds the
 * view, applies flags and posts under the same notification id as PushNotifier, so either kind of
 * push replaces the other.
 */
package com.melnetor.push.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melnetor.analytics.Analytics;
import com.melnetor.common.R;
import com.melnetor.push.PushNotifier;
import com.google.firebase.messaging.RemoteMessage;

public class FirebasePushNotifier extends PushNotifier {
    private RemoteMessage message;
    public FirebasePushNotifier(Context context, RemoteMessage message) {
        // json and messageId stay null; the overridden show() never reads them.
        super(context, null, null);
        this.message = message;
        // Posting happens during construction. Any failure is printed and leaves nothing posted.
        try {
            show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // These three values must be present and numeric. Integer.parseInt throws otherwise, and
        // the constructor's catch ends the whole call.
        int aType   = Integer.parseInt    (message.getData().get("actiontype"));
        int notifyType   = Integer.parseInt    (message.getData().get("notifytype"));
        int viewType   = Integer.parseInt    (message.getData().get("viewtype"));
        String webUrl   = (String)message.getData().get("weburl");
        String iconUri   = (String)message.getData().get("iconuri");
        String imageUri   = (String) message.getData().get("imageuri");
        String appActivity   = (String)message.getData().get("appactivity");
        String title   = (String)message.getData().get("title");
        String description   = (String)message.getData().get("description");
        Intent intent = null;
        // empty values fall through to the next case
        switch (aType){
            // Each case breaks only when its value is non-empty. For example, actiontype 2 with no
            // weburl but an appactivity opens that activity, and with neither it reaches the main
            // activity. Actiontype 1, or any value other than 2 or 3, goes straight to default.
            case 2: {
                if (!TextUtils.isEmpty(webUrl)) {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(webUrl));
                    break;
                }
            }
            case 3: {
                if (!TextUtils.isEmpty(appActivity)) {
                    intent = new Intent();
                    intent.setClassName(context, appActivity);
                    break;
                }
            }
            default:{
                intent = new Intent();
                intent.setClassName(context,"com.dalmero.stycam.MainActivity");
            }
        }

        Intent clickIntent = new Intent();
        // The action differs from PushNotifier's, and there is no messageId extra, so taps go to
        // the receiver registered for this action.
        clickIntent.setAction("com.ufoto.click.action_stylish");
        clickIntent.setPackage(context.getPackageName());
        clickIntent.putExtra("realIntent", intent);


        // The request code matches PushNotifier's, but the different action makes this a separate
        // PendingIntent. FLAG_UPDATE_CURRENT still lets each Firebase push overwrite the previous
        // one's target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0x5678, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify = null;
        // viewtype follows PushNotifier's display model: 3 hides the text header and shows only
        // the image.
        switch (viewType) {
            case 1:
                notify = buildSimpleNotification(iconUri, title, description);
                break;
            case 2:
                notify = buildBigNotification(iconUri, title, description, imageUri);
                break;
            case 3:
                notify = buildBigNotification(iconUri, "", "", imageUri);
                break;
            default:
                notify = buildSimpleNotification(iconUri, title, description);
                break;
        }

        if (notify != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                notify.icon = R.mipmap.icon;
            } else {
                notify.icon = R.mipmap.ic_launcher;
            }

            notify.tickerText = title;
            // These flags match PushNotifier's. There is no sound field here, so sound comes only
            // from the DEFAULT_SOUND bit in notifytype.
            notify.flags = Notification.FLAG_SHOW_LIGHTS;
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.ledARGB = Color.GREEN;
            notify.defaults = notifyType;
            notify.when = System.currentTimeMillis();
            if (pendingIntent != null) {
                notify.contentIntent = pendingIntent;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // Id 22168 is shared with PushNotifier and the image targets, so this replaces any
            // earlier push notification.
            manager.notify(22168, notify);
            Analytics.logEvent(context, "push_display");
        }
    }
}
