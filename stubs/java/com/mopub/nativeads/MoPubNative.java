/* Stand-in for the MoPub SDK: a native ad request; it answers with a plain MoPub ad drawn by the first renderer. */
package com.mopub.nativeads;

import android.content.Context;

import com.mopub.common.MoPubStub;

import java.util.ArrayList;
import java.util.List;

public class MoPubNative {
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<MoPubAdRenderer>();

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        // Answers with no network request, so one registered MoPubStaticNativeAdRenderer means a
        // certain load; MoPub's request can fail with no fill.
        MoPubStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                MoPubAdRenderer renderer = null;
                for (MoPubAdRenderer r : renderers) {
                    if (r instanceof MoPubStaticNativeAdRenderer) {
                        renderer = r;
                    }
                }
                if (renderer == null) {
                    listener.onNativeFail(NativeErrorCode.UNSPECIFIED);
                } else {
                    listener.onNativeLoad(new NativeAd(new StaticNativeAd(adUnitId), renderer));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
