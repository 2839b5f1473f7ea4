/* Stand-in for the MoPub SDK: a loaded native ad with the renderer that draws it. A click on its rendered view
 * reports a click; its first display reports the impression. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener eventListener;

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    NativeAd(BaseNativeAd baseNativeAd, MoPubAdRenderer renderer) {
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    View createAdView(Context context, ViewGroup parent) {
        View view = renderer == null ? new FrameLayout(context)
                : LayoutInflater.from(context).inflate(renderer.getViewBinder().layoutId, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the click here; MoPub also opens the ad's link.
                if (eventListener != null) {
                    eventListener.onClick(v);
                }
            }
        });
        // The impression comes on the first attach here; MoPub waits until the view has been
        // visible for a while.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean reported = false;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!reported && eventListener != null) {
                    reported = true;
                    eventListener.onImpression(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
