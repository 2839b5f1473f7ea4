/* Stand-in for Google Mobile Ads (legacy native formats): a banner view that loads a plain banner showing its ad unit id. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        GmsStub.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the real SDK, nothing is fetched and loading never fails: a grey text
                // block replaces the ad, and onAdLoaded always follows.
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad " + adUnitId);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                text.setGravity(Gravity.CENTER);
                int height = (int) (adSize.getHeight() * getResources().getDisplayMetrics().density);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdOpened();
                            listener.onAdLeftApplication();
                        }
                    }
                });
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
