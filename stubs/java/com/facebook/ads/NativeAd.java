/* Stand-in for the Facebook Audience Network SDK: a native ad whose texts come from its placement id and whose images are blank. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
    private final Context context;
    private String placementId;
    private AdListener listener;
    private boolean loaded = false;
    private View registeredView;
    private View.OnTouchListener touchListener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Placement id used by the next load.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdSdkStub.post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds here without a fetch; the SDK may answer onError instead.
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
        unregisterView();
        loaded = false;
        listener = null;
    }

    /**
     * A tap on the view reports a click; it is also when the impression is logged.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnTouchListener(touchListener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
        // The impression is logged here on registering; the SDK logs it once the view is seen on
        // screen.
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView.setOnTouchListener(null);
            registeredView = null;
        }
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public Image getAdIcon() {
        return new Image("");
    }

    public Image getAdCoverImage() {
        return new Image("");
    }

    public Image getAdChoicesIcon() {
        return new Image("");
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdSubtitle() {
        return placementId;
    }

    public String getAdBody() {
        return "Sponsored content for " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdChoicesLinkUrl() {
        return "";
    }

    public Rating getAdStarRating() {
        return null;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
