/* Stand-in for the InMobi SDK: a native ad whose texts come from the placement and whose primary view is a blank
 * image. */
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class InMobiNative {
    private final Context context;
    private final long placementId;
    private final NativeAdListener listener;
    private boolean loaded = false;

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        InMobiStub.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    public String getAdTitle() {
        // Placeholder text from the placement id, not served copy, and null before load.
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdDescription() {
        return loaded ? "Sponsored content for " + placementId : null;
    }

    public String getAdCtaText() {
        return loaded ? "Learn more" : null;
    }

    public String getAdIconUrl() {
        return loaded ? "" : null;
    }

    public String getAdLandingPageUrl() {
        // Always empty, so reportAdClickAndOpenLandingPage never leaves the app here, unlike a
        // served ad with a landing page.
        return "";
    }

    /**
     * The primary view at the given width, 16:9, reporting its impression.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        // A blank image rather than the served creative; any ImageView convertView is reused.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width * 9 / 16));
        listener.onAdImpressed(this);
        return view;
    }

    /**
     * Reports the click and opens the landing page, when there is one.
     */
    public void reportAdClickAndOpenLandingPage() {
        listener.onAdClicked(this);
        String url = getAdLandingPageUrl();
        if (url.length() > 0) {
            listener.onUserWillLeaveApplication(this);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
