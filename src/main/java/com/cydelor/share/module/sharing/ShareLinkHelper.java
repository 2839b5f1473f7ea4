/*
 * Starts Facebook SDK shares: the two link methods build ShareLinkContent and trigger it by
 * clicking a ShareButton created in code, and the Messenger method hands an image URI to
 * MessengerUtils.
 */
package com.cydelor.share.module.sharing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

public class ShareLinkHelper {

    public static void shareAppLink(Context context) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri
                        .parse("https://play.google.com/store/apps/details?id=com.dalmero.face.stycam.camera&&referrer=utm_campaign%3Din-stylishstycam-share%26utm_medium%3Dad-analytics%26utm_content%3D29c9b275-f2dc-4fd6-88ae-066f4270f121%26utm_source%3Dflurry"))
                .build();
        // The button is never added to a layout; callOnClick runs its click handling directly,
        // which starts the share for the content set on it.
        ShareButton button = new ShareButton(context);
        button.setShareContent(content);
        button.callOnClick();
    }

    public static void shareWebLink(final Activity activity, final String img, String url, String discribe) {

        // A null or empty url or discribe becomes the empty string, so Uri.parse and
        // setContentTitle never receive null.
        if (null == url || url.equals("")) {
            url = "";
        }
        if (null == discribe || discribe.equals("")) {
            discribe = "";
        }
        ShareLinkContent content = null;
        // The image URL is set only when img is non-empty; otherwise the content carries just the
        // link, the hashtag and the title.
        if (img != null && !img.equals("")) {
           content = new ShareLinkContent.Builder().setImageUrl(Uri.parse(img)).setContentUrl(Uri.parse(url))
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag("#stylishstycam").build())
                    .setContentTitle(discribe)
                    .build();

        } else {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag("#stylishstycam").build())
                    .setContentTitle(discribe)
                    .build();
        }

        ShareButton button = new ShareButton(activity);
        button.setShareContent(content);
        button.callOnClick();
    }

    /**
     * The URI is always sent with the MIME type image/jpeg, whatever the real format of the file.
     */
    public static void shareToMessenger(Activity activity, Uri uri) {
        MessengerUtils.shareToMessenger(
                activity,
                15489,
                ShareToMessengerParams.newBuilder(uri, "image/jpeg")
                        .build());
    }
}
