/* Stand-in for the MoPub SDK: a banner view that loads a plain banner showing its ad unit id. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.MoPubStub;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Every load succeeds here with a local text banner, while MoPub fetches the banner over
        // the network and can report onBannerFailed.
        MoPubStub.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad " + adUnitId);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                text.setGravity(Gravity.CENTER);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (50 * getResources().getDisplayMetrics().density)));
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click only reports to the listener here; MoPub also opens the ad's
                        // link.
                        if (listener != null) {
                            listener.onBannerClicked(MoPubView.this);
                        }
                    }
                });
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
