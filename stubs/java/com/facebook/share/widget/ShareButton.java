/* Stand-in for the Facebook share SDK (ShareButton): a click hands the link content to the
 * Facebook app as the ACTION_SEND Intent it would receive (link, title and hashtag in the text),
 * or, without the app, opens the web share page for the link. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private ShareContent shareContent;

    public ShareButton(Context context) {
        this(context, null);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Share");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    public void setShareContent(ShareContent content) {
        shareContent = content;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    private void share() {
        if (shareContent == null) {
            return;
        }
        Context context = getContext();
        String link = shareContent.getContentUrl() == null ? "" : shareContent.getContentUrl().toString();
        StringBuilder text = new StringBuilder();
        if (shareContent instanceof ShareLinkContent && ((ShareLinkContent) shareContent).getContentTitle() != null
                && ((ShareLinkContent) shareContent).getContentTitle().length() > 0) {
            text.append(((ShareLinkContent) shareContent).getContentTitle()).append('\n');
        }
        text.append(link);
        if (shareContent.getShareHashtag() != null && shareContent.getShareHashtag().getHashtag() != null) {
            text.append(' ').append(shareContent.getShareHashtag().getHashtag());
        }
        // Sent as plain ACTION_SEND text, or without the app as a browser link; the SDK's
        // ShareDialog uses its own app protocol and falls back to a web dialog inside the app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
