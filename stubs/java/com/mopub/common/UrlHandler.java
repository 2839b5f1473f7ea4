/* Stand-in for the MoPub SDK: opens a clicked URL in the app that handles it; about: URLs are ignored when asked. */
package com.mopub.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.EnumSet;

public class UrlHandler {
    private final EnumSet<UrlAction> actions;

    private UrlHandler(EnumSet<UrlAction> actions) {
        this.actions = actions;
    }

    public void handleUrl(Context context, String url) {
        if (url == null || (actions.contains(UrlAction.IGNORE_ABOUT_SCHEME) && url.startsWith("about:"))) {
            return;
        }
        // Any URL not skipped above is opened whatever actions were supported, unlike MoPub's
        // UrlHandler, which follows only URLs that a supported action matches.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private final EnumSet<UrlAction> actions = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction... supported) {
            actions.addAll(Arrays.asList(supported));
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions);
        }
    }
}
