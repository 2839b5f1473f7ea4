/*
 * Posts the app's store link through the Twitter app. shareApp checks that the package is
 * installed, builds a plain-text ACTION_SEND limited to that package and launches it from the
 * given activity, alerting the user when either step finds no app. The single instance is created
 * eagerly and keeps no state.
 */
package com.cydelor.share.module.sharing;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.share.R;
import com.cydelor.share.dispatch.NetworkChecker;
import com.cydelor.share.dispatch.ShareNotifier;

/**
 * Shares the app's store link to the Twitter app as the text of an ACTION_SEND.
 */
public class TwitterShare {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static TwitterShare instance = new TwitterShare();

    public static TwitterShare getInstance() {
        return instance;
    }

    /**
     * True when the post screen of Twitter was started; false with an alert when it is missing.
     */
    public boolean shareApp(Activity activity) {
        // The same alert text serves both a missing package and a launch that finds no matching
        // activity.
        if (!NetworkChecker.isAppInstalled(activity, TWITTER_PACKAGE)) {
            ShareNotifier.showAlert(activity, activity.getString(R.string.twitter_notinstall_alert));
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "#stylishstycam https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        // setPackage limits resolution to Twitter's activities, so no chooser appears. If none of
        // them accepts the intent, startActivity throws and the catch below shows the alert.
        intent.setPackage(TWITTER_PACKAGE);
        try {
            activity.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            ShareNotifier.showAlert(activity, activity.getString(R.string.twitter_notinstall_alert));
            return false;
        }
    }
}
