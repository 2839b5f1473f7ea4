/*
 * Static helpers for feedback during sharing: a one-button alert bound to an activity, or a short
 * toast built from a string or a string resource.
 */
package com.cydelor.share.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Messages shown while sharing: an alert with an OK button, or a toast.
 */
public class ShareNotifier {

    /**
     * A null or finishing activity gets no dialog, so nothing is attached to a window that is
     * going away. The OK button has no listener and only dismisses.
     */
    public static void showAlert(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
