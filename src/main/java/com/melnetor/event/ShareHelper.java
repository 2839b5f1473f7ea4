/*
 * Sends an event's share info to a named app package or to the system's send handling. share
 * routes by package: the social link-share helper when a non-empty link exists, an unrestricted
 * send intent for "more", a send intent restricted to the package when that app is installed, or a
 * toast otherwise. The send intents carry the image stream if present and a text built from the
 * description, a hashtag and the link.
 */
package com.melnetor.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnetor.common.R;
import com.cydelor.share.dispatch.NetworkChecker;
import com.cydelor.share.dispatch.ShareNotifier;
import com.cydelor.share.module.sharing.ShareLinkHelper;

public class ShareHelper {
    private static ShareHelper instance = null;

    /**
     * These values are compared against the sharePackage argument; moreOption is the value that
     * selects the unrestricted send.
     */
    public static String instagramPackage = "com.instagram.android";
    public static String facebookPackage = "com.facebook.katana";
    public static String whatsappPackage = "com.whatsapp";
    public static String messengerPackage = "com.facebook.orca";
    public static String moreOption = "more";

    /**
     * Builds and stores a new instance on each call; the class keeps no per-instance state, so
     * every instance behaves the same.
     */
    public static ShareHelper getInstance() {
        instance = new ShareHelper();
        return instance;
    }

    public void share(Activity activity, EventShareInfo shareInfo, String sharePackage) {
        // With no share info, only an error toast is shown.
        if (shareInfo == null) {
            ShareNotifier.showToast(activity, R.string.web_share_error);
            return;
        }
        // This package takes the link-share path only with a non-empty link; otherwise it falls
        // through to the installed check and a plain send intent.
        if (sharePackage.equals("com.facebook.katana") && shareInfo.link != null && !shareInfo.link.isEmpty()) {
            shareToFacebook(activity, shareInfo);
        } else if (sharePackage.equals("more")) {
            shareWithChooser(activity, shareInfo);
        } else if (NetworkChecker.isAppInstalled(activity, sharePackage)){
            Intent intent = new Intent(Intent.ACTION_SEND);

            if (shareInfo.image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, shareInfo.image);

            } else {
                intent.setType("text/plain");
            }

            String shareText = "";
            if (shareInfo.description != null) {
                // For description "Vote" and link "x" the text becomes "Vote#stylishstycam\nx";
                // with neither, no text extra is added.
                shareText = shareInfo.description + "#stylishstycam\n";
            }
            if (shareInfo.link != null) {
                shareText += shareInfo.link;
            }
            if (! shareText.equals("")) {
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Restricting the intent to the package sends it straight to that app instead of
            // letting the system pick.
            intent.setPackage(sharePackage);
            activity.startActivity(intent);
        } else {
            showNotInstalledAlert(activity, sharePackage);
        }
    }

    private void shareToFacebook(Activity activity, EventShareInfo shareInfo) {
        ShareLinkHelper.shareWebLink(activity, shareInfo.imageUrl, shareInfo.link, shareInfo.description);
    }

    public void shareWithChooser(Activity activity, EventShareInfo shareInfo) {
        // No package is set, so the system resolves which app handles the send.
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (shareInfo.image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareInfo.image);

        } else {
            intent.setType("text/plain");
        }

        String shareText = "";
        if (shareInfo.description != null) {
            shareText = shareInfo.description + "#stylishstycam\n";
        }
        if (shareInfo.link != null) {
            shareText += shareInfo.link;
        }
        if (! shareText.equals("")) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    /**
     * Shows a toast naming the missing app for the four known packages; any other package shows
     * nothing.
     */
    private static void showNotInstalledAlert(Context context, String sharePackage) {
        if (sharePackage.equals("com.instagram.android")) {
            ShareNotifier.showToast(context.getApplicationContext(), context.getString(R.string.instagram_notinstall_alert));
        } else if (sharePackage.equals("com.whatsapp")) {
            ShareNotifier.showToast(context.getApplicationContext(), context.getString(R.string.whatsapp_notinstall_alert));
        } else if (sharePackage.equals("com.facebook.orca")) {
            ShareNotifier.showToast(context.getApplicationContext(), context.getString(R.string.messenger_notinstall_alert));
        } else if (sharePackage.equals("com.facebook.katana")) {
            ShareNotifier.showToast(context.getApplicationContext(), context.getString(R.string.facebook_notinstall_alert));
        }
    }
}
