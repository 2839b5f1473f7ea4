/*
 * Each public method passes a page URL and one app's package name to open. open targets that
 * package only when it is installed, then starts the view intent. If no activity handles it, open
 * retries without the package.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens a social page in its app when installed, else in the browser.
 */
public class SocialShare {

    public static void openInstagram(Context context, String url) {
        open(context, url, "com.instagram.android");
    }

    public static void openFacebook(Context context, String url) {
        open(context, url, "com.facebook.katana");
    }

    public static void openTwitter(Context context, String url) {
        open(context, url, "com.twitter.android");
    }

    private static void open(Context context, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // getPackageInfo throws when the package is absent, which leaves the intent unbound so
            // any viewer can take it.
            context.getPackageManager().getPackageInfo(packageName, 0);
            intent.setPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // the browser opens the page
        }
        // A context that is not an activity cannot start an activity without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Clearing the package lets the system pick another handler; if there is none, the
            // error is only printed.
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
