/*
 * Handles a tap on a Firebase push by reading the message fields from the launching Intent's
 * extras and starting the screen they name. handleAction logs every extra, then acts only when an
 * "actiontype" key exists. Type 2 opens "weburl" with ACTION_VIEW, and type 3 launches
 * "appactivity"; an empty URL under type 2 falls through to the activity case. An appactivity
 * string is first parsed as an Intent and, if that yields nothing, is used as a class name.
 */
package com.melnetor.push.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.analytics.Analytics;
import com.melnetor.util.IntentParser;

public class FirebaseActionHandler {
    public static void handleAction(Context context, Intent intent){
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Log.d("FirebaseAction","Key: " + key + " Value: " + intent.getExtras().get(key));
            }
            boolean contain = intent.getExtras().keySet().contains("actiontype");
            try {
                if (contain){
                    // getString returns the default when the value isn't a String, so a missing or
                    // non-numeric actiontype makes parseInt throw. The catch below then ends
                    // handling without the click event.
                    int actionType = Integer.parseInt(intent.getExtras().getString("actiontype", ""));
                    String webUrl = intent.getExtras().getString("weburl", "");
                    String appActivity = intent.getExtras().getString("appactivity", "");
                    Intent launchIntent;
                    launchIntent = null;
                    switch (actionType){
                        case 2: {
                            if (!TextUtils.isEmpty(webUrl)) {
                                launchIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(webUrl));
                                // The application context isn't an Activity, so NEW_TASK is
                                // required to start from it.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(launchIntent);
                                break;
                            }
                            // an empty url falls through to the activity case
                        }
                        case 3: {
                            if (!TextUtils.isEmpty(appActivity)) {
                                launchIntent = IntentParser.parse(appActivity);
                                if (null != launchIntent) {
                                    restrictParsedIntent(launchIntent);
                                }
                                // Shop screens are started for a result (request code 71) and
                                // tagged as coming from a push. This happens only when the caller
                                // is an Activity and the string contains one of the two exact
                                // markers; everything else starts as a new task.
                                if (null != launchIntent && (context instanceof Activity) && (appActivity.contains("#Intent;component=com.dalmero.face.stycam.camera/com.melnetor.shop.ShopActivity;") || appActivity.contains("#Intent;action=android.intent.action.stycam.shopdetail.preview;"))) {
                                    launchIntent.putExtra("extra_key_shop_from_push", true);
                                    ((Activity) context).startActivityForResult(launchIntent, 71);
                                } else {
                                    if (null == launchIntent) {
                                        launchIntent = new Intent();
                                        // If parsing gave no Intent, the whole appactivity string
                                        // is taken as an activity class name in this app.
                                        launchIntent.setClassName(context.getApplicationContext(), appActivity);
                                    }
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.getApplicationContext().startActivity(launchIntent);
                                }
                            }
                            break;
                        }
                    }
                    // Logged for any action type that parses, including types that start nothing.
                    Analytics.logEvent(context,"push_click");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the selector, so resolution uses the intent's own component or action. It also masks
     * off the four URI grant flags and keeps every other flag. Example:
     * NEW_TASK|GRANT_READ_URI_PERMISSION becomes NEW_TASK.
     */
    private static void restrictParsedIntent(Intent parsed) {
        parsed.setSelector(null);
        parsed.setFlags(parsed.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }
}
