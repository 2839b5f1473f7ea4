/*
 * Turns a JSON push payload into a system notification drawn with a custom RemoteViews layout.
 * show() reads three optional sections in order: "action" picks the Intent to open, "display"
 * picks the layout with its texts and images, and "notify" picks the sound, vibration and light
 * defaults. The chosen Intent is not launched directly; it is wrapped in a broadcast limited to
 * this package, together with the message id. The two build methods create the Notification and
 * start asynchronous Glide loads, which repaint it in place under the same fixed notification id
 * that show() posts with.
 */
package com.melnetor.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.NotificationTarget;
import com.melnetor.analytics.Analytics;
import com.melnetor.common.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {
    /**
     * Shared with subclasses; used for resources, Glide, intent targets and the notification
     * service.
     */
    protected Context context;

    /**
     * Raw payload text, parsed only inside show(), so a malformed payload fails there and not in
     * the constructor.
     */
    private String json;
    private String messageId;

    public PushNotifier(Context context, String json, String messageId) {
        this.context = context;
        this.json = json;
        this.messageId = messageId;
    }

    public void show() {
        try {
            // Only this constructor can throw JSONException here; the opt* lookups below return
            // defaults, so a missing section or key never aborts the method.
            JSONObject jobj = new JSONObject(json);
            // 解析动作
            JSONObject action = jobj.optJSONObject("action");
            // A missing action section gives type 0 and an empty uri, which resolves to the main
            // activity below.
            if (action == null) action = new JSONObject();
            int aType = action.optInt("type");
            String aUri = action.optString("uri");

            Intent intent = null;
            // Type 1 or an empty uri opens the main activity, type 2 opens the uri with
            // ACTION_VIEW, and type 3 treats the uri as an activity class name in this package.
            // Any other type with a non-empty uri leaves intent null. Example: {type:3,
            // uri:"a.b.C"} gives an explicit Intent for class a.b.C.
            if (1 == aType) {
                intent = new Intent();
                intent.setClassName(context,"com.dalmero.stycam.MainActivity");
            } else {
                if (!TextUtils.isEmpty(aUri)) {
                    if (2 == aType) { // WebUrl
                        intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(aUri));
                    } else if (3 == aType) {
                        intent = new Intent();
                        intent.setClassName(context, aUri);
                    }
                } else {
                    intent = new Intent();
                    intent.setClassName(context,"com.dalmero.stycam.MainActivity");
                }
            }

            // The real target travels as the realIntent extra, with messageId, so the receiver of
            // this action handles the tap before anything is started.
            Intent clickIntent = new Intent();
            clickIntent.setAction("com.ufoto.click.action");
            clickIntent.setPackage(context.getPackageName());
            clickIntent.putExtra("realIntent", intent);
            clickIntent.putExtra("messageId", messageId);


            // The fixed request code with FLAG_UPDATE_CURRENT makes every push reuse one
            // PendingIntent and overwrite its extras, so only the latest push's target survives.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0x5678, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notify = null;
            String icon;
            String title;
            String description;
            String image;
            int model;
            // 解析显示

            JSONObject display = jobj.optJSONObject("display");
            if (display == null) display = new JSONObject();
            icon = display.optString("icon");
            title = display.optString("title");
            description = display.optString("description");
            image = display.optString("image");
            // Model 1, a missing model or an unknown model gives the one-line layout. Model 2
            // gives the expanded layout with text and image. Model 3 gives the expanded layout
            // with only the image, because empty title and description make buildBigNotification
            // hide its header row.
            model = display.optInt("model");
            switch (model) {
                case 1:
                    notify = buildSimpleNotification(icon, title, description);
                    break;
                case 2:
                    notify = buildBigNotification(icon, title, description, image);
                    break;
                case 3:
                    notify = buildBigNotification(icon, "", "", image);
                    break;
                default:
                    notify = buildSimpleNotification(icon, title, description);
                    break;
            }

            if (notify != null) {
                // The small icon is chosen by SDK level; 21 is Lollipop, where status bar icons
                // are drawn as white silhouettes.
                if (Build.VERSION.SDK_INT >= 21) {
                    notify.icon = R.mipmap.icon;
                } else {
                    notify.icon = R.mipmap.ic_launcher;
                }

                // The ticker uses the display title even for model 3, whose layout hides it.
                notify.tickerText = title;

                // 解析声音震动
                JSONObject notifyJson = jobj.optJSONObject("notify");
                if (notifyJson == null) notifyJson = new JSONObject();
                int notifyType = notifyJson.optInt("type");
                // This is an assignment, not |=, so any flags the builder set are replaced. Lights
                // are green, and a tap dismisses the notification.
                notify.flags = Notification.FLAG_SHOW_LIGHTS;
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                notify.ledARGB = Color.GREEN;
                // The payload integer is used directly as the defaults bitmask: DEFAULT_SOUND is
                // 1, DEFAULT_VIBRATE 2 and DEFAULT_LIGHTS 4, so type 3 means sound plus vibration
                // and 0 means none.
                notify.defaults = notifyType;
                // 解析声音
                String music = notifyJson.optString("music");
                if (!TextUtils.isEmpty(music)) {
                    // With no music value and no DEFAULT_SOUND bit, the notification is silent.
                    notify.sound = Uri.parse(music);
                }
                notify.when = System.currentTimeMillis();
                if (pendingIntent != null){
                    notify.contentIntent = pendingIntent;
                }
                NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                // The same fixed id 22168 is given to every NotificationTarget, so each new push
                // replaces the previous one and late image loads repaint this same entry.
                manager.notify(22168,notify);
                // Logged only when a notification was actually posted.
                Analytics.logEvent(context,"push_display");
            }

        } catch (JSONException e) {
            // A payload that isn't valid JSON ends here, with no notification and no display
            // event.
            e.printStackTrace();
            Log.d("tp", "the push content parse fail!");
        }
    }

    /**
     * Builds the one-line notification on the normal layout. Glide fetches the icon into a
     * NotificationTarget bound to iv_icon and to this Notification object. When the bitmap
     * arrives, the target sets it on the RemoteViews and reposts under id 22168, so the entry can
     * redraw after show() has already posted it. An empty iconUrl keeps the layout's own image.
     */
    protected Notification buildSimpleNotification(String iconUrl, String title, String desc) {
        Notification notify = new Notification();
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.notify_normal);
        // 加载icon
        if (!TextUtils.isEmpty(iconUrl)) {
            NotificationTarget target = new NotificationTarget(context, rv,
                    R.id.iv_icon, notify, 22168) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);

                    Log.v("NotifyManager", "MyFirebaseMessagingService onLoadFailed");
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    Log.v("NotifyManager", "MyFirebaseMessagingService onResourceReady");
                }
            };
            // Loading is asynchronous; the method returns before the bitmap exists.
            Glide.with(context).load(iconUrl).asBitmap().into(target);
        }
        // An empty title keeps whatever text the layout defines. An empty description instead sets
        // its view to GONE, so it takes no space.
        if (!TextUtils.isEmpty(title)) {
            rv.setTextViewText(R.id.tv_title, title);
        }
        if (!TextUtils.isEmpty(desc)) {
            rv.setTextViewText(R.id.tv_desc, desc);
        } else {
            rv.setInt(R.id.tv_desc, "setVisibility", View.GONE);
        }

        notify.contentView = rv;

        return notify;
    }


    /**
     * Builds the expanded notification and uses one RemoteViews as both the collapsed and the
     * expanded view. With a title or description it fills the header row as
     * buildSimpleNotification does; with both empty it hides rl_top, so only the image shows.
     * Below API 16, where bigContentView doesn't exist, it returns early: a simple notification if
     * there is text, otherwise the bare builder result.
     */
    @TargetApi(16)
    protected Notification buildBigNotification(String iconUrl, String title, String desc, String imageUrl) {
        final RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.notify_big);
        // The Glide targets below capture this object, so it must exist before them; their reposts
        // then carry the fields that show() sets on it.
        Notification notify = new NotificationCompat.Builder(context).build();
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
            if (Build.VERSION.SDK_INT < 16) {
                return buildSimpleNotification(iconUrl, title, desc);
            }
            // 加载icon
            if (!TextUtils.isEmpty(iconUrl)) {
                NotificationTarget target = new NotificationTarget(context, rv,
                        R.id.iv_icon, notify, 22168) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Log.v("NotifyManager", "MyFirebaseMessagingService onLoadFailed");
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        Log.v("NotifyManager", "MyFirebaseMessagingService onResourceReady");
                    }
                };
                Glide.with(context).load(iconUrl).asBitmap().into(target);
            }
            if (!TextUtils.isEmpty(title)) {
                rv.setTextViewText(R.id.tv_title, title);
            }
            if (!TextUtils.isEmpty(desc)) {
                rv.setTextViewText(R.id.tv_desc, desc);
            } else {
                rv.setInt(R.id.tv_desc, "setVisibility", View.GONE);
            }
        } else {
            if (Build.VERSION.SDK_INT < 16) {
                return notify;
            }
            // Image-only mode removes the header row entirely.
            rv.setInt(R.id.rl_top, "setVisibility", View.GONE);
        }

        // The image view is marked VISIBLE once the bitmap arrives and GONE when there is no URL
        // at all.
        if (!TextUtils.isEmpty(imageUrl)) {
            NotificationTarget target = new NotificationTarget(context, rv,
                    R.id.iv_img, notify, 22168) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    Log.v("NotifyManager", "MyFirebaseMessagingService onLoadFailed");
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    Log.v("NotifyManager", "MyFirebaseMessagingService onResourceReady");
                    rv.setInt(R.id.iv_img, "setVisibility", View.VISIBLE);
                }
            };
            Glide.with(context).load(imageUrl).asBitmap().into(target);
        } else {
            rv.setInt(R.id.iv_img, "setVisibility", View.GONE);
        }
        notify.bigContentView = rv;
        notify.contentView = rv;

        return notify;
    }
}
