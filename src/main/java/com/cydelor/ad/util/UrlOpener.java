/*
 * Hands a URL to whatever app views it, and logs instead of failing when no app does.
 */
package com.cydelor.ad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class UrlOpener {
    /**
     * Opens the URL in the app that handles it (a browser, or the store for market: links).
     */
    public static void open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context may be an application context, and starting an activity from one is refused
        // unless it opens a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLog.error("no app opens %s", url);
        }
    }
}
