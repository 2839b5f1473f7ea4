/* Stand-in for the myTarget SDK: a native ad that loads at once with plain texts naming its slot and blank images. */
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.TargetStub;
import com.my.target.core.facades.b;

public class NativeAd extends b {
    private final int slotId;
    private NativeAdListener listener;
    private Banner banner;
    private View registeredView;

    public interface NativeAdListener {
        void onClick(b ad);

        void onLoad(b ad);

        void onNoAd(String reason, b ad);
    }

    public static class Banner {
        private final int slotId;

        Banner(int slotId) {
            this.slotId = slotId;
        }

        public ImageData getIcon() {
            return new ImageData("");
        }

        public ImageData getImage() {
            return new ImageData("");
        }

        public String getTitle() {
            return "Ad " + slotId;
        }

        public String getDescription() {
            return "Sponsored content for " + slotId;
        }

        public String getCtaText() {
            return "Learn more";
        }
    }

    public static class ImageData {
        private final String url;

        ImageData(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        TargetStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Only a slot id of zero or less fails here, unlike myTarget's server lookup.
                if (slotId <= 0) {
                    listener.onNoAd("invalid slot", NativeAd.this);
                    return;
                }
                banner = new Banner(slotId);
                listener.onLoad(NativeAd.this);
            }
        });
    }

    public Banner getBanner() {
        return banner;
    }

    public void registerView(View view) {
        registeredView = view;
        // Only clicks are wired here, and they only report; myTarget's registerView also tracks
        // impressions and opens the ad on click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
