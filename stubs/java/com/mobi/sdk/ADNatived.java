/* Stand-in for the Altamob SDK (com.mobi.sdk): a native request that answers with the asked number of plain ads. A registered view
 * reports the show, and a tap on it the click. No ad here is backed by Facebook, so there is no
 * AdChoices view. */
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class ADNatived {
    private final Context context;
    private final String placementId;
    private final int count;
    private ADListener listener;

    public ADNatived(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void loadAd(ADListener adListener) {
        this.listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<AD> ads = new ArrayList<AD>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new AD(placementId));
                }
                listener.onLoaded(ads, placementId);
            }
        });
    }

    public void registerViewForInteraction(final AD ad, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ad, placementId);
                }
            }
        });
        if (listener != null) {
            listener.onShowed(ad, placementId);
        }
    }

    public NativeAd getMetaNatived(AD ad) {
        return null;
    }

    public AdChoicesView getAdChoicesView(AD ad, boolean expandable) {
        NativeAd meta = getMetaNatived(ad);
        return meta == null ? null : new AdChoicesView(context, meta, expandable);
    }

    public void destroy() {
        listener = null;
    }
}
