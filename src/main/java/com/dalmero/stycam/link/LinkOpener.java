/*
 * Starts an activity for a link string, choosing how by the string's form. Anything IntentParser
 * turns into an Intent is started directly, with the two shop intent forms started for a result.
 * Otherwise the branches are tried in order: class names starting with com.melnetor are launched
 * by class name, Play Store links open through a view intent, and other http/https links load in
 * WebActivity. Each launch is skipped while the activity is finishing, and any exception is
 * printed and swallowed.
 */
package com.dalmero.stycam.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnetor.event.WebActivity;
import com.melnetor.analytics.DurationTracker;
import com.melnetor.util.IntentParser;

public class LinkOpener {

    /**
     * A null or empty string does nothing. A string that parses as an intent never reaches the
     * later branches, which run only when parseIntent returns null.
     */
    public static void openLink(Activity activity, ImageView imageView, String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                Intent intent = IntentParser.parseIntent(str);
                if (intent != null) {
                    if (!activity.isFinishing()) {
                        // Only these two shop intent forms get the push extra and are started for
                        // a result, with request code 71 passed to startActivityForResult.
                        if (str.contains("#Intent;component=com.dalmero.face.stycam.camera/com.melnetor.shop.ShopActivity;") || str.contains("#Intent;action=android.intent.action.stycam.shopdetail.preview;")) {
                            intent.putExtra("extra_key_shop_from_push", true);
                            activity.startActivityForResult(intent, 71);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                } else if (str.startsWith("com.melnetor")) {
                    if (!activity.isFinishing()) {
                        Intent activityIntent = new Intent();
                        // The activity serves as the package context, and the whole string is used
                        // as the class name.
                        activityIntent.setClassName(activity, str);
                        activityIntent.addFlags(268435456);
                        activity.startActivity(activityIntent);
                        // The event is logged only after startActivity returns, because a throw
                        // jumps to the catch first.
                        DurationTracker.logEvent(activity.getApplicationContext(), "home_bk_enter_activity_click", "activity_name", str);
                    }
                } else if (str.contains("play.google.com")) {
                    if (!activity.isFinishing()) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                        viewIntent.addFlags(268435456);
                        activity.startActivity(viewIntent);
                    }
                } else if (str.startsWith("http://") || str.startsWith("https://")) {
                    if (!activity.isFinishing()) {
                        Intent webIntent = new Intent(activity, WebActivity.class);
                        webIntent.putExtra("load_uri", str);
                        activity.startActivity(webIntent);
                    }
                }
            }
        } catch (Exception e) {
            // Launch failures are printed here and not rethrown, so the caller cannot tell whether
            // anything opened.
            e.printStackTrace();
        }

    }
}
