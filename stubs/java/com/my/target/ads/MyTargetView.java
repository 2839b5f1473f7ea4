/* Stand-in for the myTarget SDK: a banner view that loads at once with a plain ad naming its slot. */
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.TargetStub;

public class MyTargetView extends FrameLayout {
    private int slotId;
    private MyTargetViewListener listener;

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        TargetStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Only a slot id of zero or less fails here, while myTarget's server can answer no
                // ad for any slot.
                if (slotId <= 0) {
                    listener.onNoAd("invalid slot", MyTargetView.this);
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad " + slotId);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                text.setGravity(Gravity.CENTER);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
                        getResources().getDisplayMetrics());
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only reports the click here; myTarget also opens the ad's target.
                        if (listener != null) {
                            listener.onClick(MyTargetView.this);
                        }
                    }
                });
                listener.onLoad(MyTargetView.this);
            }
        });
    }

    public void start() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
