/*
 * Checks four conditions at once: a finishing activity, an earlier rating, today's shown flag and
 * CommonUtil.isRateAllowed. If any of them blocks, the listener runs instead of the dialog.
 * Otherwise today is marked and AppUtil shows the dialog with false.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Offers the rate dialog from screens other than home: at most once a day, and never after the
 * user has rated. The listener, if any, runs when the dialog is not shown.
 */
public class RateDialogUtil {

    public static void showRateDialog(Activity activity, Runnable notShownListener) {
        SharedPreferences prefs = activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
        // The day key is built in the default time zone, so a new local day allows one more offer.
        String today = new SimpleDateFormat("yyyy:MM:dd").format(new Date(System.currentTimeMillis()));
        if (activity.isFinishing() || prefs.getBoolean("likeappOk", false) || prefs.getBoolean(today, false)
                || !CommonUtil.isRateAllowed(activity)) {
            if (notShownListener != null) notShownListener.run();
            return;
        }
        // Marking before showing means a second call on the same day skips the dialog.
        AppUtil.markTodayShown(prefs);
        AppUtil.showRateDialog(activity, false);
    }
}
