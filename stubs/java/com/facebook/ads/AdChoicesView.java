/* Stand-in for the Facebook Audience Network SDK: the AdChoices mark of a native ad, a small labelled view. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // No tap action here; the SDK's icon opens the AdChoices link.
        TextView label = new TextView(context);
        label.setText("AdChoices");
        label.setTextColor(Color.DKGRAY);
        addView(label);
    }
}
